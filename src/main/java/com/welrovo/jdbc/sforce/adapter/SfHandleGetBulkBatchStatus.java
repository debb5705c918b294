/*
 * Requests the status of one bulk batch and lets the batch parse the reply and update itself.
 * Error statuses go to the owning job, and the session id is not sent as a cookie.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;

import java.io.InputStream;

public class SfHandleGetBulkBatchStatus extends SfHandleGet {
    static String footprint = "$Revision$";
    private final SfBulkRestBatch batch;

    SfHandleGetBulkBatchStatus(final SfSession session, final SfBulkRestBatch batch) {
        super(session);
        this.batch = batch;
        super.cookieForSessionId = false;
    }

    @Override
    String getDescriptionForLogger() {
        return "BULK BATCH STATUS";
    }

    @Override
    String getURL(final String loginEndpoint) throws SfException {
        final SfBulkRestJob job = this.batch.getOwner();
        final StringBuilder sb = new StringBuilder();
        sb.append(loginEndpoint);
        sb.append("services/async/");
        sb.append(this.session.getFactory().getVersion());
        sb.append("/job/");
        sb.append(job.getIdentifier());
        sb.append("/batch/");
        sb.append(this.batch.getId());
        return sb.toString();
    }

    @Override
    void processResponse(final InputStream rs) throws SfException {
        // All parsing and state updates happen inside the batch object itself.
        this.batch.parseBatchStatusResponse(rs);
    }

    @Override
    SfException processErrorResponse(final int status, final InputStream is) {
        final SfBulkRestJob job = this.batch.getOwner();
        return job.processErrorResponse(status, is);
    }
}
