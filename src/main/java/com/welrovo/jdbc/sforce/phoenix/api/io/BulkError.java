package com.welrovo.jdbc.sforce.phoenix.api.io;

/** A row error reported by a bulk job's results. */
public class BulkError extends RowError {
    /**
     * Adds nothing to RowError; both indexes pass through unchanged.
     */
    public BulkError(int batchIndex, int rowIndex) {
        super(batchIndex, rowIndex);
    }
}
