package com.welrovo.jdbc.mongodb.phoenix.api.io;

public class BulkError {
    static String footprint = "$Revision$";
    private final int offset;
    private final int length;
    private String message;
    private String sqlState;
    private int errorCode;

    public BulkError(int offset, int length) {
        this.offset = offset;
        this.length = length;
    }

    // the copy starts at the source offset shifted by the adjustment and keeps the source length
    public BulkError(int adjustment, BulkError error) {
        int start = adjustment + error.offset;
        this.offset = start;
        this.length = error.length;
        this.message = error.message;
        this.sqlState = error.sqlState;
        this.errorCode = error.errorCode;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getLength() {
        return this.length;
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    public String getMessage() {
        return this.message;
    }

    public void setSqlState(String state) {
        this.sqlState = state;
    }

    public String getSqlState() {
        return this.sqlState;
    }

    public void setErrorCode(int code) {
        this.errorCode = code;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    /*
     * The error as a row of the bulk load error view: batch, row, status, message, record id.
     */

    private int batchNumber;
    private String recordId;

    public void setBatchNumber(int batchNumber) {
        this.batchNumber = batchNumber;
    }

    public int getBatchNumber() {
        return batchNumber;
    }

    /** The identifier the service gave the failed record, or null. */
    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordId() {
        return recordId;
    }

    /** The first failed row of the batch. */
    public int getRowIndex() {
        return offset;
    }

    public int getStatusCode() {
        return errorCode;
    }

    public int getErrorNo() {
        return errorCode;
    }
}
