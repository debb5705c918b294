package com.welrovo.jdbc.mongodb.phoenix.sql.navigator;

import com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData;

/**
 * The parameter value sets of a batch execution, one Object[] per execution, read in the order
 * they were added.
 */
public class ParameterBatch {

    private final RowStore rows = new RowStore(8);

    public ParameterBatch() {
    }

    public ParameterBatch(ResultMetaData metaData) {
        rows.setMetaData(metaData);
    }

    public void addRow(Object[] values) {
        rows.addRow(values);
    }

    /**
     * Moves to the next value set and gives it; null after the last.
     */
    public Object[] next() {
        return rows.getNext();
    }

    public Object[] nextRow() {
        return next();
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    /** the value set at the cursor */
    public Object[] getCurrentRow() {
        return rows.getCurrentRow();
    }

    public Object[] getRow() {
        return getCurrentRow();
    }

    public Object[] currentRow() {
        return getCurrentRow();
    }

    public void reset() {
        rows.reset();
    }

    public int size() {
        return rows.getSize();
    }

    public int getRowCount() {
        return rows.getSize();
    }

    public void release() {
        rows.release();
    }

    /** drops the value sets, keeping metadata and id */
    public void clear() {
        rows.release();
    }

    public ResultMetaData getMetaData() {
        return rows.getMetaData();
    }

    public void setMetaData(ResultMetaData metaData) {
        rows.setMetaData(metaData);
    }

    public long getBatchId() {
        return rows.getId();
    }

    public long getCursorId() {
        return rows.getId();
    }

    public void setBatchId(long id) {
        rows.setId(id);
    }
}
