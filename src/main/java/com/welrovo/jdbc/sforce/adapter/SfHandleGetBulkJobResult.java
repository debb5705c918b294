/*
 * Calls the ingest-jobs REST path for one bulk job to get either its info or its successful or
 * failed results. callType, INFO by default, picks the path suffix and must be set before getURL.
 * A JSON reply is handed to the job to parse. Any other content type is parsed as a JSON array and
 * kept for getResponseArrayNode.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.welrovo.jdbc.sforce.phoenix.api.core.ContentType2;
import com.welrovo.jdbc.sforce.phoenix.api.core.JsonArrayParser;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class SfHandleGetBulkJobResult extends SfHandleGet {
    private final SfBulkRestJob job;
    private ArrayNode responseArray;
    private JobResultCallType callType;

    SfHandleGetBulkJobResult(final SfSession session, final SfBulkRestJob job) {
        super(session);
        this.job = job;
        this.callType = JobResultCallType.INFO;
    }

    @Override
    String getDescriptionForLogger() {
        return "BULK JOB RESULT";
    }

    @Override
    String getURL(final String loginEndpoint) throws SfException {
        final StringBuilder sb = new StringBuilder(loginEndpoint);
        sb.append("services/data/v");
        sb.append(this.session.getFactory().getVersion());
        sb.append("/jobs/ingest/");
        sb.append(this.job.getIdentifier());
        // INFO adds no suffix, so its "Info" label never appears in a URL. SUCCESS gives
        // ".../jobs/ingest/J/successfulResults".
        if (JobResultCallType.INFO != this.callType) {
            sb.append('/');
            sb.append(this.callType.toString());
        }
        return sb.toString();
    }

    @Override
    void processResponse(final InputStream rs) throws SfException {
        // contentType must be set before this call, or equals on a null field throws
        // NullPointerException.
        if (this.contentType.equals(ContentType2.JSON)) {
            this.job.parseJobResponse(rs);
        } else {
            // responseArray is only assigned in this branch. A JSON reply leaves any earlier array
            // in place.
            this.responseArray = new JsonArrayParser().parse(rs, StandardCharsets.UTF_8);
        }
    }

    public JobResultCallType getCallType() {
        return this.callType;
    }

    public void setCallType(final JobResultCallType callType) {
        this.callType = callType;
    }

    public ArrayNode getResponseArrayNode() {
        return this.responseArray;
    }

    /**
     * toString returns the label, which getURL appends as the final path segment.
     */
    enum JobResultCallType {
        INFO("Info"),
        SUCCESS("successfulResults"),
        FAILED("failedResults");

        private final String label;

        private JobResultCallType(final String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }
}
