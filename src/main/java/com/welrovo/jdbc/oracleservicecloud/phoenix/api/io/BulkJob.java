/*
 * Declares a bulk load: startJob, then change requests through addBatch, then endBulk with a batch
 * count and a list that collects per-row BulkResult outcomes.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.io;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;

import java.util.ArrayList;

/** A bulk load of change requests. */
public interface BulkJob {
	enum Operation {
		INSERT, UPDATE, DELETE
	}

	void startJob() throws ServiceException;

	void addBatch(ChangeRequest request) throws ServiceException;

	int endBulk(int batchCount, ArrayList<BulkResult> results) throws ServiceException;

	int getMaxBatchSize();
}
