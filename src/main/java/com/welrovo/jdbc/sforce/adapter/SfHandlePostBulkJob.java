/*
 * Sends a job document, given as a string, to the bulk job endpoint and parses the answer back
 * into the same SfBulkRestJob. Whether the job is a bulk API 2.0 job decides the URL form, the
 * content type and the log description. The address carries the job's identifier only when the job
 * has one. A job without an identifier therefore posts to the job collection, and one with an
 * identifier posts to that job.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.core.ContentType2;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

import java.io.InputStream;

/**
 * Creates, closes or aborts a bulk job: posts the job information (XML for the bulk API, JSON for
 * bulk API 2.0) and reads the job information the service answers into the job.
 */
class SfHandlePostBulkJob extends SfHandlePost {
    private final SfBulkRestJob job;
    private final String content;
    private final boolean v2;

    SfHandlePostBulkJob(SfSession session, SfBulkRestJob job, String content) {
        super(session);
        this.job = job;
        this.content = content;
        this.v2 = job instanceof SfBulkRestJobV2;
        // contentType and the entity type built in setParameters are kept in step: JSON for v2,
        // XML otherwise.
        this.contentType = v2 ? ContentType2.JSON : ContentType2.XML;
    }

    SfBulkRestJob getBulkJob() {
        return job;
    }

    @Override
    String getURL(String loginEndpoint) throws SfException {
        StringBuilder sb = new StringBuilder(loginEndpoint);
        String id = job.getIdentifier();
        if (v2) {
            sb.append("services/data/v").append(session.getFactory().getVersion()).append("/jobs/ingest");
        } else {
            sb.append("services/async/").append(session.getFactory().getVersion()).append("/job");
        }
        // Example for the bulk API: without an id the address is
        // {login}services/async/{version}/job, and with id abc it is
        // {login}services/async/{version}/job/abc.
        if (id != null) {
            sb.append('/').append(id);
        }
        return sb.toString();
    }

    @Override
    String getDescriptionForLogger() {
        return v2 ? "BULK V2 JOB" : "BULK JOB";
    }

    @Override
    void setParameters(HttpRequestBase request) throws SfException {
        // The XML type is built with an explicit UTF-8 charset. HttpClient's APPLICATION_JSON
        // constant already carries UTF-8.
        ContentType type = v2 ? ContentType.APPLICATION_JSON
                : ContentType.create("application/xml", java.nio.charset.StandardCharsets.UTF_8);
        ((HttpEntityEnclosingRequestBase) request).setEntity(new StringEntity(content, type));
    }

    @Override
    void processResponse(InputStream stream) throws SfException {
        // The answer updates the job that was passed in, so getBulkJob returns that same object
        // with the state the service reported.
        job.parseJobResponse(stream);
    }
}
