package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.persist.RowContext;

/**
 * A row put straight into an index, numbered in the order it was read.
 */
public class IndexRow extends Row {

    public final RowContext context;

    public IndexRow(TableMeta table, Object[] values, int rowIndex, RowContext context) {
        super(table, values);
        // The position and the row index both hold the order the row was read in.
        this.position = rowIndex;
        this.context = context;
        setRowIndex(rowIndex);
    }
}
