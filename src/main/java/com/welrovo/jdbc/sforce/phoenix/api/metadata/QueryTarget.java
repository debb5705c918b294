package com.welrovo.jdbc.sforce.phoenix.api.metadata;

import java.util.ArrayList;
import java.util.List;

/** The table a change writes to, with the columns that are given through parents. */
public class QueryTarget {
    private final TableMeta table;
    private final List<ForeignKey> foreignKeys = new ArrayList<>();

    public QueryTarget(TableMeta table) {
        this.table = table;
    }

    public TableMeta getTable() {
        return table;
    }

    public void addForeignKey(ForeignKey fk) {
        foreignKeys.add(fk);
    }

    public ForeignKey getForeignKey(ColumnMeta column) {
        for (ForeignKey fk : foreignKeys) {
            // Matched by identity, not equals, so the column must be the very ColumnMeta instance
            // the foreign key holds.
            if (fk.getColumn() == column) {
                return fk;
            }
        }
        // Gives null when no foreign key supplies this column.
        return null;
    }
}
