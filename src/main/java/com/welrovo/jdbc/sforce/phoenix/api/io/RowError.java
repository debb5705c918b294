/*
 * Records one failed row of a batched change: its batch and row positions, plus an error code,
 * message and SQL state. These start as 0, null and HY000 and are filled in through the setters.
 */
package com.welrovo.jdbc.sforce.phoenix.api.io;

/** The error of one row of a change: where it happened and what the service answered. */
public class RowError {
    private final int batchIndex;
    private final int rowIndex;
    private int errorCode;
    private String message;
    private String sqlState = "HY000";

    public RowError(int batchIndex, int rowIndex) {
        this.batchIndex = batchIndex;
        this.rowIndex = rowIndex;
    }

    /** The error of another batch, moved to batch batchIndex. */
    public RowError(int batchIndex, RowError other) {
        // Keeps other's row index and error details and replaces only the batch index, so the same
        // error can be reported under another batch.
        this(batchIndex, other.rowIndex);
        this.errorCode = other.errorCode;
        this.message = other.message;
        this.sqlState = other.sqlState;
    }

    public int getBatchIndex() {
        return batchIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSqlState() {
        return sqlState;
    }

    public void setSqlState(String sqlState) {
        this.sqlState = sqlState;
    }

    @Override
    public String toString() {
        // Example: row 3 of batch 1 with no message set prints "row 3 (batch 1): HY000 null".
        return "row " + rowIndex + " (batch " + batchIndex + "): " + sqlState + " " + message;
    }
}
