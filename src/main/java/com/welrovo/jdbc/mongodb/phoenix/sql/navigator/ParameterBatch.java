package com.welrovo.jdbc.mongodb.phoenix.sql.navigator;

import com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData;

/**
 * A forward cursor over rows, each row an Object[]: the rows of a result, or the parameter
 * value sets of a batch request. The cursor stands before the first row until next() is called.
 */
public abstract class ParameterBatch {

    /** the id the result is known by to the client, for fetching more rows or closing it */
    protected long id;
    protected int size;
    /**
     * -1 is before the first row, size is after the last, and anything between is a row index.
     */
    protected int currentPos = -1;
    protected ResultMetaData metaData;

    protected ParameterBatch() {
    }

    /** the row at the cursor, null when the cursor is not on a row */
    public abstract Object[] getCurrentRow();

    /** appends a row at the end */
    public abstract void addRow(Object[] row);

    public void addData(Object[] row) {
        addRow(row);
    }

    /** the row at the cursor */
    public Object[] getRow() {
        return getCurrentRow();
    }

    public void add(Object row) {
        addRow((Object[]) row);
    }

    public boolean hasNext() {
        // With size 0 the cursor at -1 gives false, so an empty batch has no next row.
        return currentPos < size - 1;
    }

    /**
     * Moves to the next row.
     *
     * @return false, and the cursor after the last row, when there is none
     */
    public boolean next() {
        if (hasNext()) {
            currentPos++;
            return true;
        }
        // Past the end the cursor is parked at size rather than left where it was. Bound-checking
        // readers then give null.
        currentPos = size;
        return false;
    }

    /**
     * Moves to the next row and gives it; null after the last row.
     */
    public Object[] getNext() {
        return next() ? getCurrentRow() : null;
    }

    public Object[] nextRow() {
        return getNext();
    }

    public Object[] currentRow() {
        return getCurrentRow();
    }

    /** puts the cursor back before the first row */
    public void reset() {
        currentPos = -1;
    }

    /** drops the rows */
    public void release() {
        // Only the count and cursor are reset here. A subclass that holds the rows drops them
        // itself.
        size = 0;
        currentPos = -1;
    }

    /** drops the rows, keeping id and metadata */
    public void clear() {
        // clear is release, and neither touches id or metaData.
        release();
    }

    public int getSize() {
        return size;
    }

    public int size() {
        return getSize();
    }

    public int getRowCount() {
        return getSize();
    }

    public boolean isEmpty() {
        return getSize() == 0;
    }

    /** the position of the cursor: -1 before the first row, size after the last */
    public int getRowNumber() {
        return currentPos;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCursorId() {
        return id;
    }

    public int getBatchId() {
        // The cast keeps only the low 32 bits of the id.
        return (int) id;
    }

    public ResultMetaData getMetaData() {
        return metaData;
    }

    public void setMetaData(ResultMetaData metaData) {
        this.metaData = metaData;
    }
}
