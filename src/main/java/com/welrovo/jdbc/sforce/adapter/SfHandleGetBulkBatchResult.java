/*
 * Fetches the result body of one bulk batch and parses it as CSV into the report field. The URL is
 * built from the owning job's identifier, the batch id and the factory version, and error statuses
 * are handed to the owning job. The session id is not sent as a cookie.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;

public class SfHandleGetBulkBatchResult extends SfHandleGet {
    static String footprint = "$Revision$";
    private final SfBulkRestBatch batch;
    SfReportReader report;

    SfHandleGetBulkBatchResult(final SfSession session, final SfBulkRestBatch batch) {
        super(session);
        this.batch = batch;
        super.cookieForSessionId = false;
    }

    @Override
    String getDescriptionForLogger() {
        return "BULK BATCH RESULT";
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
        sb.append("/result");
        return sb.toString();
    }

    @Override
    void processResponse(final InputStream rs) throws SfException {
        BufferedReader br = null;
        final SfReportParser parser = new SfReportParser(this.error);
        try {
            final InputStreamReader isr = new InputStreamReader(rs, "UTF-8");
            br = new BufferedReader(isr);
            // The first character is consumed here. Unlike the shared helper, no login-page scan
            // is done: any non-quote start, including an empty body (-1), raises error 9055.
            int ch = br.read();
            // CSV results start with a double quote
            if (ch != 34) {
                this.error.logger.startLogMessage().addText("Batch results did not return a CSV response").addLogPair("First character", (char) ch).log(Level.CONFIG, "SfHandleGetBulkBatchResult.processResponse");
                throw this.error.newError(9055);
            }
            // report stays null whenever an error is thrown before this assignment.
            this.report = parser.parse(br);
            br.close();
            br = null;
        } catch (IOException ex) {
            throw ErrorFactory.ioException(ex);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex2) {
                }
            }
        }
    }

    @Override
    SfException processErrorResponse(final int status, final InputStream is) {
        final SfBulkRestJob job = this.batch.getOwner();
        // The owning job turns the status and body into the exception, so batch and job requests
        // report errors the same way.
        return job.processErrorResponse(status, is);
    }
}
