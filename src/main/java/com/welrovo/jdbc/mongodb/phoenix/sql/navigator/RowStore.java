/*
 * Keeps rows in a growing array in the order they are added; the size and cursor come from
 * ParameterBatch, and reads outside 0..size-1 give null.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql.navigator;

/**
 * Rows held in memory, in the order they were added.
 */
public class RowStore extends BaseNavigator {

    private Object[][] table;

    public RowStore() {
        this(8);
    }

    public RowStore(int initialCapacity) {
        // There is at least one slot, because doubling a zero-length array would leave it empty.
        table = new Object[Math.max(initialCapacity, 1)][];
    }

    @Override
    public void addRow(Object[] row) {
        if (size == table.length) {
            // A full array of 8 grows to 16.
            table = java.util.Arrays.copyOf(table, size * 2);
        }
        table[size++] = row;
    }

    @Override
    public Object[] getCurrentRow() {
        return currentPos >= 0 && currentPos < size ? table[currentPos] : null;
    }

    /** the row at a position counted from 0 */
    public Object[] getRow(int index) {
        return index >= 0 && index < size ? table[index] : null;
    }

    @Override
    public void release() {
        // Nulls the used slots so released rows are not held, while the array keeps its capacity.
        java.util.Arrays.fill(table, 0, size, null);
        super.release();
    }
}
