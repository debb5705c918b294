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
        // The row is read through the batch's own cursor, so this shares one position with every
        // other reader of getBatch().
        return rows.getNext();
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    /** the rows read */
    public ParameterBatch getBatch() {
        return rows;
    }

    /** adds a row behind the last one */
    public void add(Object[] row) {
        // Adding does not move the cursor. After next() has returned null the cursor sits at the
        // old size, so a row added then is not reached without a reset.
        rows.addRow(row);
    }

    public int size() {
        return rows.getSize();
    }
}
