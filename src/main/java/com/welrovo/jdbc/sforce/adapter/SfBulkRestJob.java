package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.core.ClientLogger;
import com.welrovo.jdbc.sforce.phoenix.api.io.BulkData;
import com.welrovo.jdbc.sforce.phoenix.api.io.BulkError;
import com.welrovo.jdbc.sforce.phoenix.api.io.RowError;
import com.welrovo.jdbc.sforce.phoenix.api.io.BulkJob;
import com.welrovo.jdbc.sforce.phoenix.api.io.IoErrors;
import com.welrovo.jdbc.sforce.phoenix.api.io.XmlSupport;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ColumnMeta;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ParentColumn;
import com.welrovo.jdbc.sforce.portal.impl.props.ConnectionOptions;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Submission of data to Salesforce Bulk API. The BulkJob class has the entire
 * interface for the submission of data to SFDC Bulk API.
 * <p>
 * See {@link BulkJob } for more details on the interface.
 * 
 */
public class SfBulkRestJob extends BulkJob {

	/** Maximum number in a batch - 10000 */
	static final int MAX_BATCH_SIZE = 10000;
	/** Maximum content size in bytes - 1000000 */
	static final int MAX_CONTENT_BYTES = 1000000;

	/** The id element in XML */
	static final String ID_ELEMENT = "id";
	/** The jobInfo element in XML */
	static final String JOB_INFO_ELEMENT = "jobInfo";// Used while parsing job
														// response
	/** The batchInfo element in XML */
	static final String BATCH_INFO_ELEMENT = "batchInfo";
	/** The batchInfoList element in XML */
	static final String BATCH_INFO_LIST_ELEMENT = "batchInfoList";
	/** The operation element in XML */
	static final String OPERATION_ELEMENT = "operation";
	/** The object element in XML */
	static final String OBJECT_ELEMENT = "object";// Used by parser and
													// serializer
	/** The createdById element in XML */
	static final String CREATED_BY_ID_ELEMENT = "createdById";
	/** The createdDate element in XML */
	static final String CREATED_DATE_ELEMENT = "createdDate";
	/** The systemModstamp element in XML */
	static final String SYSTEM_MODSTAMP_ELEMENT = "systemModstamp";
	/** The state element in XML */
	static final String STATE_ELEMENT = "state";// Used by parser and serializer
	/** The concurrencyMode element in XML */
	static final String CONCURRENCY_MODE_ELEMENT = "concurrencyMode";// Used by
																		// parser
																		// and
																		// serializer
	/** The contentType element in XML */
	static final String CONTENT_TYPE_ELEMENT = "contentType";// Used by parser
																// and
																// serializer
	static final String NUMBER_BATCHES_QUEUED_ELEMENT = "numberBatchesQueued";
	static final String NUMBER_BATCHES_IN_PROGRESS_ELEMENT = "numberBatchesInProgress";
	static final String NUMBER_BATCHES_COMPLETED_ELEMENT = "numberBatchesCompleted";
	static final String NUMBER_BATCHES_FAILED_ELEMENT = "numberBatchesFailed";
	static final String NUMBER_BATCHES_TOTAL_ELEMENT = "numberBatchesTotal";
	static final String NUMBER_RECORDS_PROCESSED_ELEMENT = "numberRecordsProcessed";
	static final String NUMBER_RETRIES_ELEMENT = "numberRetries";
	static final String API_VERSION_ELEMENT = "apiVersion";
	static final String STATE_MESSAGE_ELEMENT = "stateMessage";
	static final String JOB_ID_ELEMENT = "jobId";
	static final String EXTERNAL_ID_FIELD_NAME_ELEMENT = "externalIdFieldName";
	static final String NUMBER_RECORDS_FAILED_ELEMENT = "numberRecordsFailed";
	static final String TOTAL_PROCESSING_TIME_ELEMENT = "totalProcessingTime";
	static final String API_ACTIVE_PROCESSING_TIME_ELEMENT = "apiActiveProcessingTime";
	static final String APEX_PROCESSING_TIME_ELEMENT = "apexProcessingTime";

	static final String ERROR_ELEMENT = "error";
	static final String EXCEPTION_CODE_ELEMENT = "exceptionCode";
	static final String EXCEPTION_MESSAGE_ELEMENT = "exceptionMessage";

	/** Error manager for warnings and errors */
	final SfError errors;

	protected String id;
	protected Date createdDate;
	protected Date finishedDate;
	protected int numberRecordsProcessed;
	protected String object;
	protected SfBulkRestOperation operation;
	protected SfBulkRestContentType contentType;
	protected String createdById;
	protected SfBulkRestJobState state;
	protected SfBulkRestConcurrencyMode concurrencyMode;
	protected int numberBatchesQueued;
	protected int numberBatchesInProgress;
	protected int numberBatchesCompleted;
	protected int numberBatchesFailed;
	protected int numberBatchesTotal;
	protected int numberRetries;
	protected String apiVersion;
	protected String externalIdFieldName;
	protected int numberRecordsFailed;
	protected String totalProcessingTime;
	protected String apiActiveProcessingTime;
	protected String apexProcessingTime;

	private final ArrayList<SfBulkRestBatch> batches = new ArrayList<SfBulkRestBatch>();
	
	/**
	 * 
	 * @return the batches added to this job
	 */
	public ArrayList<SfBulkRestBatch> getBatchList() {
		// This is the live list, not a copy. Callers that add to it change the batches endBulk and
		// processBulkQuery walk.
		return batches;
	}

	/**
	 * Stores the Salesforce generated primary keys for inserted or updated
	 * records, collected from the batch results when results are requested.
	 */
	protected final ArrayList<Object> rowIds = new ArrayList<Object>();

	/**
	 * Timeout limit in milliseconds
	 */
	protected final long timeoutMillis;

	/**
	 * The time polling began. If polling exceeds the value of timeoutMillis,
	 * checkTimeout throws a timeout error.
	 */
	protected long pollStartMillis;

	/**
	 * Logger taken from the error manager
	 */
	protected final ClientLogger logger;

	/**
	 * These are the constants used for creating the Bulk xml body
	 */
	private static final String JOB_INFO_OPEN_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<" + JOB_INFO_ELEMENT + " "
			+ "xmlns=\"http://www.force.com/2009/06/asyncapi/dataload\">";

	private static final String JOB_INFO_CLOSE_XML = "</" + JOB_INFO_ELEMENT
			+ ">";

	/**
	 * Creates a Bulk job for the given session and job description.
	 * 
	 * @param connection
	 * @param info
	 */
	SfBulkRestJob(SfSession connection, BulkJob.JobInfo info) {
		super(connection, info);
		this.errors = connection.sfError;
		// The multiply is done in long to avoid int overflow. For example, 120 seconds gives
		// 120000 ms. Zero or a negative value disables the timeout in checkTimeout.
		this.timeoutMillis = info.timeoutSeconds * 1000L;
		this.logger = this.errors.clientLogger;
	}

	@Override
	/**
	 * Starts the Bulk job by posting the job creation content, which is in
	 * CSV content type, to the session.
	 *
	 * @throws SfException
	 */
	public void startJob() throws SfException {
		SfSession parentConnection = (SfSession) connection;
		String content = getCreateJobContent(parentConnection.getOptions(),
				this.jobInfo.operationCode);
		if (this.logger.isLoggable(Level.FINE)) {
			this.logger.log(Level.FINE,
					"Body content for startJob  = " + content);
		}

		parentConnection.restBulkJob(this, content);
		open = true;
	}

	/**
	 * Parses the jobInfo XML response and populates the properties of this
	 * job.
	 * 
	 * @param is
	 *            InputStream of the job XML
	 * @throws SfException
	 */
	void parseJobResponse(InputStream is) throws SfException {
		XMLInputFactory f = XmlSupport.newXMLInputFactoryInstance();
		try {
			XMLStreamReader xsr = f.createXMLStreamReader(is, "UTF-8");
			for (int xmlEventType = xsr
					.next(); xmlEventType != XMLStreamConstants.END_DOCUMENT; xmlEventType = xsr
							.next()) {
				if (xmlEventType == XMLStreamConstants.START_ELEMENT) {
					// Every top-level element must be jobInfo. Anything else raises
					// XMLStreamException, which is rethrown through IoErrors.xmlStreamError.
					xsr.require(XMLStreamConstants.START_ELEMENT, null,
							JOB_INFO_ELEMENT);
					parseJobInfo(xsr);
				}
			}
			xsr.close();

		}

		catch (XMLStreamException e) {
			throw IoErrors.xmlStreamError(e);
		}
	}

	/**
	 * Parses job info and populates the properties inside the SfBulkRestJob
	 * object
	 * 
	 * @param xsr
	 * @throws XMLStreamException
	 */
	private void parseJobInfo(XMLStreamReader xsr) throws XMLStreamException {
		// A new formatter is built on each call because SimpleDateFormat keeps parse state and
		// cannot be shared between threads. The Z is a quoted literal, so it is matched as text,
		// not read as a zone. An unparseable date leaves createdDate or finishedDate at its
		// previous value.
		DateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		for (int xmlEventType = xsr
				.next(); xmlEventType != XMLStreamConstants.END_ELEMENT; xmlEventType = xsr
						.next()) {
			// The loop stops at the first END_ELEMENT it sees. Each matched child is consumed
			// whole by getElementText, so that END_ELEMENT is normally the closing jobInfo tag.
			if (xmlEventType == XMLStreamConstants.START_ELEMENT) {
				String name = xsr.getLocalName();
				if (name.compareTo(ID_ELEMENT) == 0) {
					id = xsr.getElementText();
				} else if (name.compareTo(OPERATION_ELEMENT) == 0) {
					String operationElement = xsr.getElementText();
					operation = SfBulkRestOperation.parse(operationElement);
				} else if (name.compareTo(OBJECT_ELEMENT) == 0) {
					object = xsr.getElementText();
				} else if (name.compareTo(CREATED_BY_ID_ELEMENT) == 0) {
					createdById = xsr.getElementText();
				} else if (name.compareTo(CREATED_DATE_ELEMENT) == 0) {
					try {
						String date = xsr.getElementText();
						createdDate = dateFormat.parse(date);
					} catch (ParseException e) {
						// unable to parse the date
					}
				} else if (name.compareTo(SYSTEM_MODSTAMP_ELEMENT) == 0) {
					try {
						finishedDate = dateFormat.parse(xsr.getElementText());
					} catch (ParseException e) {
						// unable to parse the date
					}
				} else if (name.compareTo(STATE_ELEMENT) == 0) {
					state = SfBulkRestJobState.parse(xsr.getElementText());
				} else if (name.compareTo(CONCURRENCY_MODE_ELEMENT) == 0) {
					concurrencyMode = SfBulkRestConcurrencyMode
							.parse(xsr.getElementText());
				} else if (name.compareTo(CONTENT_TYPE_ELEMENT) == 0) {
					contentType = SfBulkRestContentType
							.parse(xsr.getElementText());
				} else if (name.compareTo(NUMBER_BATCHES_QUEUED_ELEMENT) == 0) {
					// Integer.parseInt is not guarded, so a non-numeric or empty count throws
					// NumberFormatException out of parseJobResponse.
					numberBatchesQueued = Integer
							.parseInt(xsr.getElementText());
				} else if (name.compareTo(NUMBER_BATCHES_COMPLETED_ELEMENT) == 0) {
					numberBatchesCompleted = Integer.parseInt(xsr
							.getElementText());
				} else if (name.compareTo(NUMBER_BATCHES_FAILED_ELEMENT) == 0) {
					numberBatchesFailed = Integer
							.parseInt(xsr.getElementText());
				} else if (name
						.compareTo(NUMBER_BATCHES_IN_PROGRESS_ELEMENT) == 0) {
					numberBatchesInProgress = Integer.parseInt(xsr
							.getElementText());
				} else if (name.compareTo(NUMBER_BATCHES_TOTAL_ELEMENT) == 0) {
					numberBatchesTotal = Integer.parseInt(xsr.getElementText());
				} else if (name
						.compareTo(NUMBER_RECORDS_PROCESSED_ELEMENT) == 0) {
					numberRecordsProcessed = Integer.parseInt(xsr
							.getElementText());
				} else if (name.compareTo(NUMBER_RETRIES_ELEMENT) == 0) {
					numberRetries = Integer.parseInt(xsr.getElementText());
				} else if (name.compareTo(API_VERSION_ELEMENT) == 0) {
					apiVersion = xsr.getElementText();
				} else if (name.compareTo(EXTERNAL_ID_FIELD_NAME_ELEMENT) == 0) {
					externalIdFieldName = xsr.getElementText();
				} else if (name.compareTo(NUMBER_RECORDS_FAILED_ELEMENT) == 0) {
					numberRecordsFailed = Integer
							.parseInt(xsr.getElementText());
				} else if (name
						.compareTo(TOTAL_PROCESSING_TIME_ELEMENT) == 0) {
					totalProcessingTime = xsr.getElementText();
				} else if (name
						.compareTo(API_ACTIVE_PROCESSING_TIME_ELEMENT) == 0) {
					apiActiveProcessingTime = xsr.getElementText();
				} else if (name
						.compareTo(APEX_PROCESSING_TIME_ELEMENT) == 0) {
					apexProcessingTime = xsr.getElementText();
				}
			}
		}
	}

	//
	// Now the getters.
	//
	/**
	 * @return the object
	 */
	String getObject() {
		return this.object;
	}

	/**
	 * @return the operation
	 */
	SfBulkRestOperation getOperation() {
		return this.operation;
	}

	/**
	 * @return the contentType
	 */
	SfBulkRestContentType getContentType() {
		return this.contentType;
	}

	/**
	 * @return the createdById
	 */
	String getCreatedById() {
		return this.createdById;
	}

	/**
	 * @return the state
	 */
	SfBulkRestJobState getState() {
		return this.state;
	}

	/**
	 * @return the concurrencyMode
	 */
	SfBulkRestConcurrencyMode getConcurrencyMode() {
		return this.concurrencyMode;
	}

	/**
	 * @return the numberBatchesQueued
	 */
	int getNumberBatchesQueued() {
		return this.numberBatchesQueued;
	}

	/**
	 * @return the numberBatchesInProgress
	 */
	int getNumberBatchesInProgress() {
		return this.numberBatchesInProgress;
	}

	/**
	 * @return the numberBatchesCompleted
	 */
	int getNumberBatchesCompleted() {
		return this.numberBatchesCompleted;
	}

	/**
	 * @return the numberBatchesFailed
	 */
	int getNumberBatchesFailed() {
		return this.numberBatchesFailed;
	}

	/**
	 * @return the numberBatchesTotal
	 */
	int getNumberBatchesTotal() {
		return numberBatchesTotal;
	}

	/**
	 * @return the numberRetries
	 */
	int getNumberRetries() {
		return this.numberRetries;
	}

	/**
	 * @return the apiVersion
	 */
	String getApiVersion() {
		return this.apiVersion;
	}

	/**
	 * @return the createdDate
	 */
	Date getCreatedDate() {
		return this.createdDate;
	}

	/**
	 * @return the finishedDate
	 */
	Date getFinishedDate() {
		return this.finishedDate;
	}

	/**
	 * @return the numberRecordsProcessed
	 */
	int getNumberRecordsProcessed() {
		return this.numberRecordsProcessed;
	}

	/**
	 * Gets the content to be sent in The POST's body to the URL to create a
	 * job. The XML requires the operation, object, concurrencyMode, contenType.
	 *
	 * @param options
	 *            The DSN options
	 * @param operationCode
	 *            DML operation code
	 * @return Body content of the POST
	 */
	String getCreateJobContent(ConnectionOptions options, int operationCode) {
		SfBulkRestOperation operation = SfBulkRestOperation
				.map(operationCode);
		// EnableHardDelete only changes a DELETE. All other operations are sent as mapped.
		if (SfBulkRestOperation.DELETE.equals(operation)
				&& options.getBoolean("EnableHardDelete")) {
			operation = SfBulkRestOperation.HARD_DELETE;
		}
		SfMetaObject metaObject = (SfMetaObject) jobInfo.table
				.getMetaObject();
		String object = metaObject.getName();
		String externalIdFieldName = null;
		// The external id element is written only when an external id field is set. Otherwise the
		// job is created without one.
		if (jobInfo.externalIdField != null) {
			externalIdFieldName = jobInfo.externalIdField.getField().getName();
		}
		String concurrencyMode = options
				.getString("BulkLoadConcurrencyMode");
		return buildCreateJobContent(object, operation,
				SfBulkRestContentType.CSV, SfBulkRestConcurrencyMode
						.parse(concurrencyMode), externalIdFieldName);
	}

	/**
	 * Builds the content to be sent in The POST's body to the URL to create a
	 * job. The XML requires the operation, object, concurrencyMode,contentType.
	 * 
	 * @return Body content of the POST
	 */
	String buildCreateJobContent(String objectName,
			SfBulkRestOperation operation,
			SfBulkRestContentType bulkContentType,
			SfBulkRestConcurrencyMode mode, String externalIdFieldName) {
		// The children are always written in this order: operation, object, optional
		// externalIdFieldName, concurrencyMode, contentType. Values are appended as given.
		StringBuilder sb = new StringBuilder(JOB_INFO_OPEN_XML);
		sb.append("<" + OPERATION_ELEMENT).append(">").append(operation)
				.append("</" + OPERATION_ELEMENT + ">");
		sb.append("<" + OBJECT_ELEMENT).append(">").append(objectName)
				.append("</" + OBJECT_ELEMENT + ">");
		if (externalIdFieldName != null) {
			sb.append("<" + EXTERNAL_ID_FIELD_NAME_ELEMENT).append(">")
					.append(externalIdFieldName)
					.append("</" + EXTERNAL_ID_FIELD_NAME_ELEMENT + ">");
		}
		sb.append("<" + CONCURRENCY_MODE_ELEMENT).append(">").append(mode)
				.append("</" + CONCURRENCY_MODE_ELEMENT + ">");
		sb.append("<" + CONTENT_TYPE_ELEMENT).append(">")
				.append(bulkContentType)
				.append("</" + CONTENT_TYPE_ELEMENT + ">");
		sb.append(JOB_INFO_CLOSE_XML);

		return sb.toString();
	}

	/**
	 * Gets the content to be sent in The POST's body to the URL to close a job. 
	 * To close or abort a job , post the state element in the body
	 * having a <state>Aborted | Closed</state> after jobInfo. 
	 * 
	 * @param state
	 *            state of the job to be set
	 * @return Body content of the POST
	 */
	String getJobInfoContent(SfBulkRestJobState state) {

		StringBuilder sb = new StringBuilder(JOB_INFO_OPEN_XML);
		sb.append("<" + STATE_ELEMENT).append(">").append(state)
				.append("</" + STATE_ELEMENT + ">");
		sb.append(JOB_INFO_CLOSE_XML);

		return sb.toString();
	}

	/**
	 * Writes the rows as CSV content, creates a batch from it and adds the
	 * batch to the ArrayList batches.
	 * 
	 * @param data
	 *            Block of rows to be sent in the batch
	 */
	@Override
	public void addBatch(BulkData data) throws SfException {
		// The Driver wants to send batches of Updates, Inserts, or Deletes.
		// Every record gets a value for every column even if that
		// is null, that way we can send an explicit null if that is the case.
		int columnCount = this.jobInfo.columns.length;
		// The array is indexed by column position, so metaFields[j] matches rowData[j] when the
		// rows are formatted.
		SfMetaField[] metaFields = new SfMetaField[columnCount];
		int skipColumn = -1;
		if (data.skipIndex == 1) {
			skipColumn = 0;
		}
		boolean isFirst = true;

		// Now write the header
		SfContent context = new SfContent(errors);
		SfSession con = (SfSession) connection;
		SfAccessorContext accessorContext = new SfAccessorContext(con);
		try {
			{
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < columnCount; i++) {
					if (i == skipColumn) {
						continue;
					}
					if (!isFirst) {
						sb.append(',');
					}
					isFirst = false;
					ColumnMeta column = this.jobInfo.columns[i];
					// A column reached through a parent lookup is written in the header as
					// relationship name, dot, field name. It is formatted with the child field.
					ParentColumn parentColumn = this.jobInfo.parentLookup == null ? null
							: this.jobInfo.parentLookup
									.findParent(column);
					if (parentColumn == null) {
						SfMetaField field = (SfMetaField) column.getField();
						sb.append(field.getName());
						metaFields[i] = field;
					} else {
						SfMetaParentRelationship relationship = (SfMetaParentRelationship) parentColumn
								.getRelationshipSide().getRelationship();
						SfMetaField field = (SfMetaField) parentColumn
								.getChildColumn().getField();
						sb.append(relationship.getSforceName());
						sb.append('.');
						sb.append(field.getName());
						metaFields[i] = field;
					}
				}
				// Mark the end of the header line
				sb.append('\n');
				// The header and each row are pushed to the content as one complete line ending in
				// a newline, and the builder is reused.
				context.append(sb);
				sb.setLength(0);

				// for each row
				int rowCount = data.rows.length;
				for (int i = 0; i < rowCount; i++) {
					isFirst = true;
					Object[] rowData = data.rows[i];
					// Format the values for each column
					for (int j = 0; j < columnCount; j++) {
						if (j == skipColumn) {
							continue;
						}
						if (!isFirst) {
							sb.append(',');
						}
						isFirst = false;
						// Write the Salesforce formatted representation of the
						// data.
						metaFields[j].formatValueForBulk(sb, rowData[j],
								accessorContext);
					}
					sb.append('\n');
					context.append(sb);
					sb.setLength(0);
				}
			}

			// We have written the entire report.
			context.finishLoad();

			// Create the batch from the written content
			SfBulkRestBatch batch = con.createBulkBatch(this, context);
			// A batch is only recorded after it was created, so a failure leaves batches
			// unchanged.
			this.batches.add(batch);
		} finally {
			// Always release the content
			context.close();
		}
	}

	/**
	 * Creates a new bulk job batch with the caller specified Sql statement. 
	 * @param querySql
	 *            SQL SELECT statement.
	 */
	public void addBatchBulkSelect(String querySql) {
		
		SfContent context = new SfContent(errors);
		try {
			SfSession con = (SfSession) connection;
			context.append(querySql);

			// We have written the entire report.
			context.finishLoad();

			// This creates a new batch using createBulkBatch(SfBulkRestJob)
			SfBulkRestBatch batch = con.createBulkBatch(this, context);
			this.batches.add(batch);
		} finally {
			// Always release the content
			context.close();
		}
	}

	/**
	 * Helper that allows loops to check for timeout repeatedly. If timeout is
	 * exceeded it throws a timeout error for the client.
	 */
	protected void checkTimeout() {
		// The elapsed time is counted from pollStartMillis, not from job creation. A non-positive
		// timeoutMillis never times out.
		if (this.timeoutMillis > 0L
				&& System.currentTimeMillis()
						- this.pollStartMillis > this.timeoutMillis) {
			throw this.errors.bulkJobTimeout(this.id);
		}
	}

	@Override
	/**
	 * Closes or aborts the job, then waits for its batches and collects the
	 * errors and row ids from their results.
	 */
	public int endBulk(int abortCount, ArrayList<RowError> errorList)
			throws SfException {
		// Remember: never throw exceptions before setting open false
		open = false;
		int rowCount = 0;
		int batchIndex;
		// An abortCount of 2 aborts the job. An aborted job skips every status check and result
		// read, so endBulk returns 0 and adds no errors.
		SfBulkRestJobState closeState = (abortCount == 2) ? SfBulkRestJobState.ABORTED
				: SfBulkRestJobState.CLOSED;
		boolean needStatusCheck = (closeState != SfBulkRestJobState.ABORTED);
		SfSession con = (SfSession) connection;
		
		con.restBulkJob(this, getJobInfoContent(closeState));
		// The clock starts after the close request is posted, so the timeout covers only the
		// waiting below.
		this.pollStartMillis = System.currentTimeMillis();
		// The option is in seconds. For example, 5 becomes a 5000 ms sleep between polls.
		int pollMilli = con.getOptions().getInteger(
				"BulkLoadPollInterval")
				.intValue() * 1000;
		// In async mode with a batch limit set, endBulk returns right after closing and reports 0
		// rows, without waiting or collecting errors.
		if (needStatusCheck && jobInfo.batchLimit != -1
				&& con.getOptions()
						.getBoolean("BulkLoadAsync")) {
			needStatusCheck = false;
		}
		// Then wait for the warehouse to process it
		if (needStatusCheck) {
			// Each restBulkJob(this, null) call refreshes the job. The loop only ends once
			// this.state is no longer OPEN, or when checkTimeout throws.
			while (this.state == SfBulkRestJobState.OPEN) {
				checkTimeout();
				if (this.logger.isFinerLoggable()) {
					this.logger.log(Level.FINER,
							"Waiting for bulk job to complete: " + this.id);
				}
				try {
					Thread.sleep(pollMilli);
				} catch (InterruptedException exx) {
					// The interrupt flag is restored rather than swallowed. Polling continues
					// until the state changes or the timeout fires.
					Thread.currentThread().interrupt();
				}
				con.restBulkJob(this, null);
			}
			for (batchIndex = 0; batchIndex < batches.size(); batchIndex++) {
				SfBulkRestBatch batch = batches.get(batchIndex);
				con.refreshBatchStatus(batch);
				SfBulkRestBatchState state = batch.getState();
				while ((state == SfBulkRestBatchState.QUEUED) || (state == SfBulkRestBatchState.INPROGRESS)) {
					checkTimeout();
					try {
						Thread.sleep(pollMilli);
					} catch (InterruptedException ex2) {
						Thread.currentThread().interrupt();
					}
					con.refreshBatchStatus(batch);
					state = batch.getState();
				}
				// A failed batch throws at once. Later batches are not read, but errors already
				// added to errorList stay there.
				if (state == SfBulkRestBatchState.FAILED) {
					throw this.errors.bulkError(batch.getStateMessage());
				} else if ((state == SfBulkRestBatchState.COMPLETED)
						&& (jobInfo.needResults
								|| batch.getNumberRecordsFailed() != 0
								|| operation == SfBulkRestOperation.DELETE
								|| operation == SfBulkRestOperation.HARD_DELETE)) {
					SfReportReader reader = con.processBatchResults(batch);
					// process SUCCESS/ERROR, record an error when failed and
					// grab the pk when (jobInfo.needResults)
					while (reader.read()) {
						// Result column 1 holds the success flag, column 3 the message and column
						// 0 the record id. Only the exact text "false" counts as a failure.
						if (((String) reader.getData(1))
								.compareTo("false") == 0) {
							// rowCount runs across all batches that were read. For example, if the
							// first batch returned 3 rows, the first row of the second batch is
							// reported as row 3.
							BulkError error = new BulkError(batchIndex,
									rowCount);
							error.setErrorCode(10005);
							String msg = (String) reader.getData(3);
							if (msg != null) {
								error.setMessage(msg);
								// The status code is the text before the first colon in the
								// message. For example, "MALFORMED_ID:bad id" gives MALFORMED_ID,
								// which also selects the SQL state.
								String statusCode = msg.substring(0,
										msg.indexOf(':'));
								error.setSqlState(SfError.mapStatusCodeToSqlState(statusCode));

								// An invalid id on update or delete gets its
								// own error code
								if (((operation == SfBulkRestOperation.UPDATE) || (operation == SfBulkRestOperation.DELETE))
										&& (("MALFORMED_ID"
												.equals(statusCode))
										|| ("INVALID_CROSS_REFERENCE_KEY"
												.equals(statusCode)) || ("INVALID_ID_FIELD"
												.equals(statusCode)))) {
									// Code 9564 replaces 10005 only for UPDATE and DELETE with
									// these three status codes. HARD_DELETE keeps 10005.
									error.setErrorCode(9564);
								}
							}
							errorList.add(error);
						}
						// Ids are added for every result row, failed ones included, so rowIds
						// stays aligned with the result order.
						if (jobInfo.needResults) {
							Object row = reader.getData(0);
							this.rowIds.add(row);
						}
						rowCount++;
					}
				}
			}
		}
		return rowCount;
	}

	/* Used for Bulk Query and also for Bulk PK Chunking */
	/**
	 * Bulk Query using SfBulkRestJob.processBulkQuery().
	 * Used for submitting a Bulk Query for a Sql_statement.
	 * Used also for Bulk PK Chunking of a Sql_statement.
	 * 
	 * @return SfBulkReportReader object The Batch Resultset. 
	 *         
	 */
	public SfBulkReportReader processBulkQuery() {
		SfBulkReportReader bulkApiReportReader = null;
		// A query job with no batch cannot produce results, so it fails before polling.
		if (batches.isEmpty()) {
			throw this.errors
					.bulkError("Error in processing Bulk Select Batch");
		}
		
		/* Process Bulk Query */
		int batchIndex = 0;
		bulkApiReportReader  = pollAndGetBatchResults(batchIndex);
		
		/* Process Bulk PK Chunking */
		if(batches.size() > 1) {
			
			batchIndex = 1;
			bulkApiReportReader  = pollAndGetBatchResults(batchIndex);
		}
		

		return bulkApiReportReader;
	}

	/**
	 * Closes the Bulk Query Job and sets the state to closed in the warehouse.
	 * <p>
	 * The driver must set the job to closed before it can retrieve the results
	 * of the load.
	 * @param abortCount
	 * 	           2 aborts the job, any other value closes it
	 */
	public void closeJob(int abortCount) {

		SfBulkRestJobState closeState = (abortCount == 2) ? SfBulkRestJobState.ABORTED
				: SfBulkRestJobState.CLOSED;
		SfSession con = (SfSession) connection;
		int pollMilli = con.getOptions().getInteger(
				"BulkLoadPollInterval")
				.intValue() * 1000;

		boolean needStatusCheck = (closeState != SfBulkRestJobState.ABORTED);
		// This is set before the close request, so a failing request still leaves the job marked
		// not open.
		this.open = false; // Remember: never throw exceptions before setting
							// open false

		if (logger.isLoggable(Level.FINE)) {
			this.logger.log(Level.FINE, "Process results for Bulk   = "
					+ needStatusCheck);
		}

		// To close or abort a job , post the state element in the body
		String jobInfoContent = getJobInfoContent(closeState);
		if (logger.isLoggable(Level.FINE)) {
			this.logger.log(Level.FINE,
					"HTTP body for closing the job " + jobInfoContent);
		}

		con.restBulkJob(this, jobInfoContent);

	
		if (needStatusCheck) {
			while (this.state == SfBulkRestJobState.OPEN) {
				checkTimeout();
				if (this.logger.isFinerLoggable()) {
					this.logger.log(Level.FINER,
							"Waiting for bulk job to complete: " + this.id);
				}
				try {
					Thread.sleep(pollMilli);
				} catch (InterruptedException exx) {
					Thread.currentThread().interrupt();
				}
				con.restBulkJob(this, null);

			}
		}
	}

	/**
	 * Returns the batch result
	 * @param batchIndex
	 *           		  the zero-based index of the batch to process the results
	 *                    0 for Bulk Query, 1 for bulk PK Chunking.
	 */
	public SfBulkReportReader pollAndGetBatchResults(int batchIndex) {
		SfBulkReportReader reportReader = null;
		SfBulkRestBatch batch = batches.get(batchIndex);
		
		//Calls refresh status which polls the warehouse to see the state of the job.
		SfSession con = (SfSession) connection;
		int pollMilli = con.getOptions().getInteger(
				"BulkLoadPollInterval")
				.intValue() * 1000;

		SfBulkRestBatchState state;
		con.refreshBatchStatus(batch);
		state = batch.getState();

		if (logger.isLoggable(Level.FINE)) {
			this.logger.log(Level.FINE,
					"Initial state of bulk request   = " + state.name());
		}
		while ((state == SfBulkRestBatchState.QUEUED)
				|| (state == SfBulkRestBatchState.INPROGRESS)) {
			checkTimeout();
			try {
				Thread.sleep(pollMilli);
			} catch (InterruptedException ex2) {
				Thread.currentThread().interrupt();
			}
			con.refreshBatchStatus(batch);
			state = batch.getState();
		}
		if (logger.isLoggable(Level.FINE)) {
			this.logger.log(Level.FINE, "State of bulk request is  "
					+ state.name());
		}
		
		// This call Populates the list of batches having the result of the Pk Chunking Bulk Job
		if(state == SfBulkRestBatchState.NOTPROCESSED) {
			new SfHandleGetBulkPkBatchResult(con, batch).populateBatchList(batches);
		}
		if (state == SfBulkRestBatchState.FAILED) {
			throw this.errors.bulkError(batch.getStateMessage());
		}

		else if (state == SfBulkRestBatchState.COMPLETED) {
			reportReader = con.processBulkQueryBatchResults(batch);
			// The reader is told how many rows the batch processed.
			reportReader.setTotalRowsInBatch(batch.getNumberRecordsProcessed());
		}

		// Null is returned for any final state other than COMPLETED or FAILED.
		return reportReader;
	}

	//
	// The public methods needed by the enclosing Driver package
	// are now implemented.
	//

	/**
	 * See BulkJob#getMaxBatchSize()
	 */
	@Override
	public int getMaxBatchSize() {
		// Callers use this to split rows into batches of at most 10000.
		return MAX_BATCH_SIZE;
	}

	/**
	 * Gets the ids (Primary keys) collected from the batch results, each
	 * wrapped in a single-element row.
	 */
	@Override
	public Object[] getRowIds() {
		// Each id is wrapped in a one-element row. An empty list gives an empty array.
		int rowCount = rowIds.size();
		Object[] rows = new Object[rowCount];
		for (int i = 0; i < rowCount; i++) {
			Object[] row = { rowIds.get(i) };
			rows[i] = row;
		}

		return rows;
	}

	/**
	 * The unique identifier for this job
	 */
	@Override
	public String getIdentifier() {
		return this.id;
	}

	//
	// This handles the error response of a failed Bulk request.
	//
	SfException processErrorResponse(int responseCode, InputStream errorStream) {
		SfException exception = null;
		if (errorStream != null) {
			try {
				exception = parseErrorResponse(errorStream);
			} catch (SfException ex1) {
				// A connection failure is propagated; any other
				// parse error falls through to a generic HTTP error.
				if ("08S01".equals(ex1.getSqlState())) {
					throw ex1;
				}
			}
		}
		// This also covers a body with no error element, where parseErrorResponse returns null.
		if (exception == null) {
			exception = this.errors.httpRequestError(responseCode);
		}

		return exception;
	}

	/**
	 * Parses the error response during background Bulk calls
	 * 
	 * @param errorStream
	 *            The error InputStream returned from an HttpURLConnection
	 */
	private SfException parseErrorResponse(InputStream errorStream)
			throws SfException {
		XMLInputFactory xmlInputFactory = XmlSupport
				.newXMLInputFactoryInstance();
		XMLStreamReader xsr = null;
		SfException sfe = null;
		try {
			xsr = xmlInputFactory
					.createXMLStreamReader(errorStream, "UTF-8");
			for (int xmlEventType = xsr
					.next(); xmlEventType != XMLStreamConstants.END_DOCUMENT; xmlEventType = xsr
							.next()) {
				if (xmlEventType == XMLStreamConstants.START_ELEMENT) {
					// Each top-level element must be error. If there are several, the last one
					// wins.
					xsr.require(XMLStreamConstants.START_ELEMENT, null,
							ERROR_ELEMENT);
					sfe = parserErrorInfo(xsr);
				}
			}
			xsr.close();
		}

		catch (XMLStreamException e) {
			throw IoErrors.xmlStreamError(e);
		}

		return sfe;
	}

	/**
	 * Parses the exception code and exception message of a Bulk error and
	 * generates the matching exception.
	 * 
	 * @param xsr
	 *            reader positioned on the error element
	 * @throws XMLStreamException
	 */

	private SfException parserErrorInfo(XMLStreamReader xsr)
			throws XMLStreamException {
		SfException sfException = null;
		// Missing code or message elements are passed on as empty strings.
		String exceptionCode = "";
		String exceptionMessage = "";
		for (int xmlEventType = xsr
				.next(); xmlEventType != XMLStreamConstants.END_ELEMENT; xmlEventType = xsr
						.next()) {
			if (xmlEventType == XMLStreamConstants.START_ELEMENT) {
				String name = xsr.getLocalName();
				if (name.compareTo(EXCEPTION_CODE_ELEMENT) == 0) {
					exceptionCode = xsr.getElementText();
				} else if (name.compareTo(EXCEPTION_MESSAGE_ELEMENT) == 0) {
					exceptionMessage = xsr.getElementText();
				}else {
					// Unknown children are read to their end tag so that the END_ELEMENT test in
					// the loop only fires on the closing error tag. Without this, a nested element
					// would end the loop early.
					xsr.getElementText();}
			}
		}
		sfException = this.errors.bulkRequestError(exceptionCode,
				exceptionMessage);

		return sfException;
	}
}
