package com.welrovo.jdbc.sforce.phoenix.api.io;

/** Rows sent to a bulk job as one numbered batch. */
public class BulkBatch extends BulkData {
    /**
     * 0 until setBatchNumber is called; ChangeRequest.split numbers its parts from 0.
     */
    private int batchNumber;

    public BulkBatch(Object[][] rows) {
        super(rows);
    }

    public int getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(int batchNumber) {
        this.batchNumber = batchNumber;
    }
}
