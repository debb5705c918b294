package com.welrovo.jdbc.sforce.phoenix.api.metadata;

/** A reference from a column to a table (its parent). */
public class ReferenceMeta {
    private final ColumnMeta column;
    private final TableMeta table;

    /**
     * Pairs the referencing column with its parent table; neither is checked for null.
     */
    public ReferenceMeta(ColumnMeta column, TableMeta table) {
        this.column = column;
        this.table = table;
    }

    public ColumnMeta getColumn() {
        return column;
    }

    public TableMeta getTable() {
        return table;
    }
}
