/*
 * Lists every batch of the owning bulk job. populateBatchList performs the GET itself rather than
 * going through processResponse. While holding the session request's monitor, it builds the URL,
 * sends the session id in a header and streams the XML batchInfoList reply. Each batchInfo becomes
 * a new SfBulkRestBatch appended to the caller's list, except batches whose state is NOTPROCESSED.
 * processResponse is empty because the parsing happens there. cookieForSessionId keeps its default
 * of false.
 */
package com.welrovo.jdbc.sforce.adapter;

import org.apache.http.client.methods.HttpGet;
import com.welrovo.jdbc.sforce.phoenix.api.core.ClientLogger;
import com.welrovo.jdbc.sforce.phoenix.api.core.RestMethod;
import com.welrovo.jdbc.sforce.phoenix.api.core.RestResponse;
import com.welrovo.jdbc.sforce.phoenix.api.core.ContentType2;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.io.IoErrors;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class SfHandleGetBulkPkBatchResult extends SfHandleGet {
    private final SfBulkRestBatch batch;
    private final ClientLogger logger;

    SfHandleGetBulkPkBatchResult(final SfSession session, final SfBulkRestBatch batch) {
        super(session);
        this.batch = batch;
        this.logger = session.logger;
    }

    @Override
    String getDescriptionForLogger() {
        return "BULK PKCHUNKING BATCH RESULT";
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
        // The URL stops at "/batch", which lists all batches, e.g.
        // ".../services/async/61.0/job/J/batch".
        sb.append("/batch");
        final String url = sb.toString();
        if (this.logger.isLoggable(Level.FINE)) {
            this.logger.log(Level.FINE, "URL for PkChunk batch  = " + url);
        }
        return url;
    }

    void parseBatchStatusResponse(final XMLStreamReader rs, final List<SfBulkRestBatch> batchList) throws XMLStreamException {
        int state = rs.next();
        // The first event must be a START_ELEMENT named batchInfoList, otherwise require throws
        // XMLStreamException.
        rs.require(1, null, "batchInfoList");
        // 1 = START_ELEMENT, 8 = END_DOCUMENT
        while (state != 8) {
            // The first call starts on batchInfoList itself. Inside parseBatchInfo, the unmatched
            // batchInfo tag is skipped, and each call stops at the first END_ELEMENT it sees,
            // which is the end of one batchInfo.
            if (state == 1) {
                this.parseBatchInfo(rs, batchList);
            }
            state = rs.next();
        }
        rs.close();
    }

    private void parseBatchInfo(final XMLStreamReader rs, final List<SfBulkRestBatch> batchList) throws XMLStreamException {
        // The 'Z' is a quoted literal, so no zone is parsed and times are read in the JVM default
        // time zone.
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // getElementText leaves the reader on a child's END_ELEMENT while state still holds 1. The
        // following next() moves past it, so only the parent's END_ELEMENT ends this loop.
        int state = rs.next();
        final SfBulkRestBatch tbatch = new SfBulkRestBatch(this.batch.getOwner());
        // 1 = START_ELEMENT, 2 = END_ELEMENT
        while (state != 2) {
            if (state == 1) {
                final String tag = rs.getLocalName();
                if (tag.compareTo("id") == 0) {
                    tbatch.setId(rs.getElementText());
                } else if (tag.compareTo("jobId") == 0) {
                    tbatch.setJobId(rs.getElementText());
                } else if (tag.compareTo("state") == 0) {
                    tbatch.setState(SfBulkRestBatchState.parse(rs.getElementText()));
                } else if (tag.compareTo("stateMessage") == 0) {
                    tbatch.setStateMessage(rs.getElementText());
                } else if (tag.compareTo("createdDate") == 0) {
                    // An unparseable date is ignored and leaves that date unset.
                    try {
                        tbatch.setCreatedDate(df.parse(rs.getElementText()));
                    } catch (ParseException ex) {
                    }
                } else if (tag.compareTo("systemModstamp") == 0) {
                    try {
                        tbatch.setFinishedDate(df.parse(rs.getElementText()));
                    } catch (ParseException ex) {
                    }
                } else if (tag.compareTo("numberRecordsProcessed") == 0) {
                    // A non-numeric count throws NumberFormatException, which is not caught here.
                    tbatch.setNumberRecordsProcessed(Integer.parseInt(rs.getElementText()));
                } else if (tag.compareTo("numberRecordsFailed") == 0) {
                    tbatch.setNumberRecordsFailed(Integer.parseInt(rs.getElementText()));
                } else if (tag.compareTo("totalProcessingTime") == 0) {
                    tbatch.setTotalProcessingTime(rs.getElementText());
                } else if (tag.compareTo("apiActiveProcessingTime") == 0) {
                    tbatch.setApiActiveProcessingTime(rs.getElementText());
                } else if (tag.compareTo("apexProcessingTime") == 0) {
                    tbatch.setApexProcessingTime(rs.getElementText());
                }
            }
            state = rs.next();
        }
        // A batch with no state tag has a null state, which differs from NOTPROCESSED, so it is
        // still added.
        if (tbatch.getState() != SfBulkRestBatchState.NOTPROCESSED) {
            if (this.logger.isLoggable(Level.FINE)) {
                this.logger.log(Level.FINE, "Current state of PkChunk batch is  " + tbatch.getState());
            }
            batchList.add(tbatch);
        }
    }

    public void populateBatchList(final List<SfBulkRestBatch> batches) {
        // The URL build, the HTTP call and the parse all run while holding the monitor of the
        // session's request object, which also supplies the base URL and session id.
        synchronized (this.session.getRequest()) {
            final String url = this.getURL(this.session.getRequest().getBaseURL());
            if (this.session.logger.isLoggable(Level.FINE)) {
                this.logger.log(Level.FINE, "URL invoked for the batch = " + url);
            }
            final HttpGet get = new HttpGet(url);
            // The session id is sent in the X-SFDC-Session header rather than as a cookie.
            get.setHeader("X-SFDC-Session", this.session.getRequest().sessionId);
            this.session.getRequest().incrementRestCallCount();
            final RestResponse rs = this.session.doREST(get, RestMethod.SELECT, null, ContentType2.STREAM_XML, "SfHandleGetBulkPkBatchResult.getBatchList");
            if (this.logger.isLoggable(Level.FINE)) {
                this.logger.log(Level.FINE, "HTTP status code = " + rs.getStatusCode());
            }
            try {
                // The status code is only logged and not checked here. Only XML stream failures
                // are turned into driver errors.
                this.parseBatchStatusResponse(rs.getXmlReader(), batches);
            } catch (XMLStreamException ex) {
                throw IoErrors.xmlStreamError(ex);
            }
        }
    }

    @Override
    void processResponse(final InputStream rs) throws SfException {
    }
}
