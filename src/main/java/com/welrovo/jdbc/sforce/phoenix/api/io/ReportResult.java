package com.welrovo.jdbc.sforce.phoenix.api.io;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;

/** Rows of a report or procedure: read row by row, columns by index. */
public interface ReportResult {
    boolean read() throws SfException;

    void close() throws SfException;

    Object getData(int i) throws SfException;

    int getFieldCount();

    /**
     * -1 means the reader gives no row count.
     */
    default int getRowCount() {
        return -1;
    }
}
