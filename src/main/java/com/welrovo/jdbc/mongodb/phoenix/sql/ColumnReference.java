package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.parser.OrderByItem;

/**
 * A column of the table read, as an ORDER BY item offered to the adapter (type TYPE_COLUMN).
 */
public abstract class ColumnReference implements OrderByItem {

    private final int columnIndex;

    /**
     * The index is fixed when the reference is made; getType always reports TYPE_COLUMN, whatever
     * the position.
     */
    protected ColumnReference(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    @Override
    public int getType() {
        return TYPE_COLUMN;
    }
}
