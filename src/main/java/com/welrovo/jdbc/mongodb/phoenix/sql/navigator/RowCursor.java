package com.welrovo.jdbc.mongodb.phoenix.sql.navigator;

import com.welrovo.jdbc.mongodb.phoenix.sql.Row;

/**
 * A cursor over the rows of one table of a query, as the query's table node opens it.
 */
public interface RowCursor extends RowIterator {

    /** moves to the next row and gives its values; null at the end */
    default Object[] fetchValues() {
        // The array returned is the row's own values array.
        return next() ? getCurrentValues() : null;
    }

    /** moves to the next row and gives it; null at the end */
    default Row fetchRow() {
        // This is null both at the end and when next() stops on no row.
        return next() ? getCurrentRow() : null;
    }

    default void clearState() {
        // clearState does no more than reset.
        reset();
    }

    /** whether the cursor reads the flagged columns */
    default boolean checkColumns(boolean[] columns) {
        // This default claims every column is read.
        return true;
    }

    boolean isBeforeFirst();

    /** moves to the next row that passes the table's filters; false at the end */
    boolean next();

    Row getCurrentRow();

    /** the values of the current row, null when the cursor is on no row */
    default Object[] getCurrentValues() {
        Row row = getCurrentRow();
        return row == null ? null : row.values;
    }

    default Object getValue(int column) {
        Object[] values = getCurrentValues();
        // A null is given when there is no current row. column is not range-checked, so an index
        // past the row's length throws.
        return values == null ? null : values[column];
    }

    /** a cursor over held rows keeps their values; this changes nothing */
    default void setValues(Object[] values) {
    }

    /** the id of the current row in its row context, 0 before the first row */
    default long getRowId() {
        Row row = getCurrentRow();
        // RowContext gives its first attached row position 0, so a result of 0 alone does not tell
        // "no row".
        return row == null ? 0 : row.position;
    }

    default Object getRowObject() {
        return getCurrentRow();
    }

    void reset();

    int getCursorId();

    void disableFilter();

    /** the values of the current row */
    default Object[] getRow() {
        return getCurrentValues();
    }
}
