/*
 * Runs a bulk job by sending each batch straight through the session's changeRows and summing the
 * row counts it returns; startJob marks the job active, and endBulk clears that flag and returns
 * the running total.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.io.BulkBatch;
import com.welrovo.jdbc.sforce.phoenix.api.io.BulkJob;
import com.welrovo.jdbc.sforce.phoenix.api.io.RowError;

import java.util.ArrayList;

public class SfBulkSoapJob extends BulkJob {

    static String footprint = "$Revision$";

    private int batchSequence;
    private int processedRows;

	protected SfBulkSoapJob(ConnectionContext session, BulkJob.JobOptions config) {
		super(session, config);
    }

    @Override
	public void addBatch(BulkBatch batch) throws SfException {
		// Batch numbers start at 0 and rise by one per call, in the order batches arrive.
		batch.setBatchNumber(batchSequence++);
        SfSession ses = (SfSession)this.session;
		// The session must be an SfSession, or the cast throws ClassCastException.
		processedRows += ses.changeRows(batch);
    }

    @Override
	public int endBulk(int closecode, ArrayList<RowError> errlist) throws SfException {
        jobActive = false;
        return processedRows;
    }

    @Override
	public int getMaxBatchSize() {
		return 200;
    }

    @Override
    public void startJob() throws SfException {
        jobActive = true;
    }

}
