/*
 * Posts one batch to an existing bulk job, with the request entity taken from the given SfContent.
 * Whether the job is a bulk API 2.0 job decides the form of the address. The overrides of
 * SfHandlePost supply the address, the entity and the parsing of the answer. processResponse
 * builds a new SfBulkRestBatch for the job from the answer and leaves it in bulkBatch, where the
 * caller reads it.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.core.ContentType2;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;

import java.io.InputStream;

/**
 * Adds a batch (CSV rows or a query) to a bulk job. The bulk API answers the batch information,
 * read into bulkBatch; bulk API 2.0 takes the job's one upload without an answer.
 */
class SfHandlePostBulkBatch extends SfHandlePost {
    private final SfBulkRestJob job;
    private final SfContent content;
    private final boolean v2;
    SfBulkRestBatch bulkBatch;

    SfHandlePostBulkBatch(SfSession session, SfBulkRestJob job, SfContent content) {
        super(session);
        this.job = job;
        this.content = content;
        // Fixed from the job's class at construction. Only the URL form depends on it.
        this.v2 = job instanceof SfBulkRestJobV2;
        this.contentType = ContentType2.XML;
    }

    @Override
    String getURL(String loginEndpoint) throws SfException {
        // Examples: {login}services/async/{version}/job/{id}/batch for the bulk API, and
        // {login}services/data/v{version}/jobs/ingest/{id}/batches for v2. No '/' is added before
        // "services", so loginEndpoint is joined as given.
        StringBuilder sb = new StringBuilder(loginEndpoint);
        if (v2) {
            sb.append("services/data/v").append(session.getFactory().getVersion()).append("/jobs/ingest/")
                    .append(job.getIdentifier()).append("/batches");
        } else {
            sb.append("services/async/").append(session.getFactory().getVersion()).append("/job/")
                    .append(job.getIdentifier()).append("/batch");
        }
        return sb.toString();
    }

    @Override
    String getDescriptionForLogger() {
        return "BULK BATCH";
    }

    /**
     * The request is cast to an entity-enclosing type, so this handler only works with requests
     * that carry a body, such as POST.
     */
    @Override
    void setParameters(HttpRequestBase request) throws SfException {
        ((HttpEntityEnclosingRequestBase) request).setEntity(content.getRequestEntity());
    }

    @Override
    void processResponse(InputStream stream) throws SfException {
        // A fresh batch object is created for each answer. bulkBatch stays null until a response
        // has been processed.
        bulkBatch = new SfBulkRestBatch(job);
        bulkBatch.parseBatchStatusResponse(stream);
    }
}
