package com.welrovo.jdbc.sforce.phoenix.api.io;

/** Rows handed to a bulk job. skipIndex 1 means the first column (the row id) is not sent. */
public class BulkData {
    /**
     * Each inner array is one row; the outer array is held as passed.
     */
    public Object[][] rows;
    public int skipIndex;

    public BulkData(Object[][] rows) {
        this.rows = rows;
    }
}
