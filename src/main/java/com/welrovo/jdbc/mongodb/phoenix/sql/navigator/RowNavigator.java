package com.welrovo.jdbc.mongodb.phoenix.sql.navigator;

/**
 * Reads the rows of a navigator one after another: next() gives the next row itself, null after
 * the last.
 */
public class RowNavigator {

    private final ParameterBatch rows;

    public RowNavigator(ParameterBatch rows) {
        this.rows = rows;
    }

    public Object[] next() {
        return rows.getNext();
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public int size() {
        return rows.getSize();
    }
}
