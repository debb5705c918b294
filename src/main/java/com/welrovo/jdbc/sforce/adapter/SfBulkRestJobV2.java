package com.welrovo.jdbc.sforce.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.core.ContentInputStream;
import com.welrovo.jdbc.sforce.phoenix.api.core.JsonUtil;
import com.welrovo.jdbc.sforce.phoenix.api.io.BulkBatch;
import com.welrovo.jdbc.sforce.phoenix.api.io.BulkJob;
import com.welrovo.jdbc.sforce.phoenix.api.io.RowError;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * A single Bulk API 2.0 ingest job.
 */
public class SfBulkRestJobV2 extends SfBulkRestJob {

    String contentUrl;
    String lineEnding;
    String columnDelimiter;
    boolean ingestClosed;
    int recordOffset;

    /** Column names in the job result rows. */
    static final String SF_ID_COLUMN = "sf__Id";
    static final String SF_ERROR_COLUMN = "sf__Error";

    private final ArrayList<SfBulkRestBatch> batchList = new ArrayList<SfBulkRestBatch>();
	@Override
	public ArrayList<SfBulkRestBatch> getBatchList() { return batchList; }

    SfBulkRestJobV2(SfSession session, BulkJob.JobOptions config) {
        super(session, config);
    }

    /**
     * Parse a {@code JobInfo} JSON response.
     */
    void parseJsonResponse(JsonNode node) throws SfException {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		id = node.get("id").asText();
		operation = SfBulkRestOperation.parse(node.get("operation").asText());
		objectName = node.get("object").asText();
		createdById = node.get("createdById").asText();
		// An unparsable date is ignored and the field keeps its prior value; the pattern expects
		// milliseconds and a literal Z.
		try { createdDate = sdf.parse(node.get("createdDate").asText()); } catch (ParseException ignore) { }
		// The job's systemModstamp is stored as the finish date.
		try { finishedDate = sdf.parse(node.get("systemModstamp").asText()); } catch (ParseException ignore) { }
		state = SfBulkRestJobState.parse(node.get("state").asText());
		concurrencyMode = SfBulkRestConcurrencyMode.parse(node.get("concurrencyMode").asText());
		contentType = SfBulkRestContentType.parse(node.get("contentType").asText());
		apiVersion = node.get("apiVersion").asText();
		/* These are not read once the job is closed */
		if (!ingestClosed) {
			contentUrl = node.get("contentUrl").asText();
		    lineEnding = node.get("lineEnding").asText();
			columnDelimiter = node.get("columnDelimiter").asText();
		}
		/* Record counts are read only for finished jobs. */
		if (SfBulkRestJobState.JOBCOMPLETE == state || SfBulkRestJobState.FAILED == state) {
			numberRecordsProcessed = Integer.parseInt(node.get("numberRecordsProcessed").asText());
			numberRecordsFailed = Integer.parseInt(node.get("numberRecordsFailed").asText());
		}
    }

    /**
	 * Builds the JSON body for creating an ingest job.
     */
    @Override
	String buildCreateJobContent(String sfobj, SfBulkRestOperation op,
			SfBulkRestContentType contentType, SfBulkRestConcurrencyMode concurrencyMode,
			String externalIdField) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // Values are appended without JSON escaping, so names containing quotes would break the
        // body.
        sb.append("\"object\":\"").append(sfobj).append("\"");
        sb.append(",\"contentType\":\"").append(contentType).append("\"");
        sb.append(",\"operation\":\"").append(op).append("\"");
        // The external id field is sent only when given, as upsert needs it.
        if (externalIdField != null)
            sb.append(",\"externalIdFieldName\":\"").append(externalIdField).append("\"");
        sb.append("}");
        return sb.toString();
    }

    @Override
	public void addBatch(BulkBatch batch) throws SfException {
		super.addBatch(batch);
		if (logger.isFineLoggable())
			logger.startLogMessage("Data uploaded for BulkLoad V2").addLogPair("Job id", id)
					.addLogPair("Operation", operation).addLogPair("Object", objectName).log(Level.FINE, "SfBulkRestJobV2.addBatch");
		
        // V2 takes a single upload per job, so every added batch immediately closes the ingest
        // with UPLOADCOMPLETE.
        closeIngestJob(1);
    }

    /**
     * Closes the ingest job, or aborts it when the close code is 2.
     */
    public void closeIngestJob(int closecode) {
        // Flags are set before the request, so later parseJsonResponse calls skip the upload
        // fields.
        ingestClosed = true;
        jobActive = false;
        // Any code other than 2 closes the job normally.
        SfBulkRestJobState state = (closecode == 2) ? SfBulkRestJobState.ABORTED
                : SfBulkRestJobState.UPLOADCOMPLETE;
		String uri = getJobInfoContent(state);
        ((SfSession)session).restBulkJob(this, uri);
    }

    /**
	 * Waits for the job to finish unless it runs asynchronously, collects the
     * result ids and the row errors, then returns the net processed count.
     */
    @Override
	public int endBulk(int closecode, ArrayList<RowError> errlist) throws SfException {
		// Not open any more, so a later isStarted() check does not end the job a second time.
		open = false;
		SfBulkRestJobState state = (closecode == 2) ? SfBulkRestJobState.ABORTED : SfBulkRestJobState.UPLOADCOMPLETE;
        SfSession ses = (SfSession)session;
        pollStartMillis = System.currentTimeMillis();
        // The option is in seconds, so a value of 5 gives a 5000 ms sleep between status polls.
        int minimumPollMillis = ses.getOptions().getIntegerOption("BulkLoadPollInterval").intValue() * 1000;
        // An abort always waits for a final state, even when BulkLoadAsync is set; otherwise async
        // mode skips polling and result collection entirely.
        boolean poll = (state == SfBulkRestJobState.ABORTED) ? true : !ses.getOptions().getBooleanOption("BulkLoadAsync");
        if (poll) {
            SfWebServiceSession api = ses.getRequest();
            
			SfHandleGetBulkJobResult x = null;
			
			// Each pass re-reads the job info through the handler, which updates this.state; the
			// loop ends only on JOBCOMPLETE, FAILED or ABORTED, with checkTimeout the only other way out.
			while (this.state != SfBulkRestJobState.JOBCOMPLETE && this.state != SfBulkRestJobState.FAILED
					&& this.state != SfBulkRestJobState.ABORTED) {
				checkTimeout();

                if (logger.isFineLoggable())
					logger.startLogMessage("Waiting for Bulk v2 job to complete").addLogPair("Job id", id).log(Level.FINE, "SfBulkRestJobV2.endBulk");

                try {
                    Thread.sleep(minimumPollMillis);
                } catch (InterruptedException ex) {
                    // The interrupt flag is restored and polling continues, so an interrupt does
                    // not stop the wait.
                    Thread.currentThread().interrupt();
                }
				x = new SfHandleGetBulkJobResult(ses, this);
				api.doBulkRest(x);
            }

            if (logger.isFineLoggable())
				logger.startLogMessage("Bulk v2 job execution is done").addLogPair("Job id", id).addLogPair("No of Records Processed", numberRecordsProcessed).addLogPair("No of Records Failed", numberRecordsFailed).log(Level.FINE, "SfBulkRestJobV2.endBulk");
			/* The job may already have finished before the first poll. */
			if (x == null)
				x = new SfHandleGetBulkJobResult(ses, this);			

			/*
			 * Collect the ids of the successful rows.
			 */
            x.setCallType(SfHandleGetBulkJobResult.JobResultCallType.SUCCESS);
			api.doBulkRest(x);
			Iterator<JsonNode> it = x.getResponseArrayNode().iterator();
            while (it.hasNext()) {
				String rowId = it.next().get(SF_ID_COLUMN).asText();
				rowIds.add(rowId);
			}
            // Failed results are fetched only when the job reports failures, saving a request on
            // clean jobs.
            if (numberRecordsFailed > 0) {
                x.setCallType(SfHandleGetBulkJobResult.JobResultCallType.FAILED);
				api.doBulkRest(x);
				it = x.getResponseArrayNode().iterator();
				/* Add the failed rows to the error list. */
                int rowOffset = 0;
                while (it.hasNext())
                    errlist.add(parseRowErrors(it.next(), recordOffset, rowOffset++));
            }
        }
        // Net count of rows that succeeded; when polling is skipped both counters are still at
        // their initial values.
        return numberRecordsProcessed - numberRecordsFailed;
    }
    
    /**
     * Errors arrive in the 'sf__Error' column as STATUS_CODE:message.
     */
    RowError parseRowErrors(JsonNode rowRecord, int batchoffset, int rowOffset) {
        RowError api = new RowError(batchoffset, rowOffset);
        // 10005 is the default code for every row error; only the invalid-id case below overrides
        // it.
        api.setErrorCode(10005);
        String err = rowRecord.get(SF_ERROR_COLUMN).asText();
        if (err != null) {
            api.setMessage(err);
            // Assumes a colon is present; a message without one makes indexOf return -1 and
            // substring throws.
            String status = err.substring(0, err.indexOf(':'));
            api.setSqlState(SfError.mapStatusCodeToSqlState(status));
            /*
			 * Invalid-id errors from an update, delete or hardDelete get error code 9564.
             */
			if ((this.operation == SfBulkRestOperation.UPDATE || this.operation == SfBulkRestOperation.DELETE || this.operation == SfBulkRestOperation.HARD_DELETE)
					&& ("MALFORMED_ID".equals(status) || "INVALID_CROSS_REFERENCE_KEY".equals(status) || "INVALID_ID_FIELD".equals(status))) {
                api.setErrorCode(9564);
            }
        }
		// With includeIds set, failed rows also add their id, so rowIds holds both success and
		// failure ids.
		if (options.includeIds) {
			String id = rowRecord.get(SF_ID_COLUMN).asText();
			rowIds.add(id);
		}
        return api;
    }

    @Override
	String getJobInfoContent(SfBulkRestJobState state) {
		StringBuilder ret = new StringBuilder();
		ret.append("{");
		ret.append("\"state\":\"").append(state).append("\"");
		ret.append("}");
		return ret.toString();
	}

    @Override
	void parseJobResponse(InputStream content) throws SfException {
        try {
			// The stream must be a ContentInputStream; any other type throws ClassCastException.
			JsonNode responseNode = JsonUtil.objectMapper.readValue(((ContentInputStream) content).getContent(), JsonNode.class);
			parseJsonResponse(responseNode);
        } catch (IOException ex) {
			ErrorFactory.ioException(ex);
        }
    }
}
