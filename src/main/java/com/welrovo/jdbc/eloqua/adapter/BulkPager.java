package com.welrovo.jdbc.eloqua.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import com.welrovo.jdbc.eloqua.phoenix.api.core.EndpointType;
import com.welrovo.jdbc.eloqua.phoenix.api.core.ResultPage;
import com.welrovo.jdbc.eloqua.phoenix.api.core.RestResponse;
import com.welrovo.jdbc.eloqua.phoenix.api.core.CoreUtils;
import com.welrovo.jdbc.eloqua.phoenix.api.core.ResponseStream;
import com.welrovo.jdbc.eloqua.phoenix.api.DriverExceptions;
import com.welrovo.jdbc.eloqua.phoenix.api.DriverException;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.TableDescriptor;
import com.welrovo.jdbc.eloqua.phoenix.api.query.Query;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.TableMetadata;
import com.welrovo.jdbc.eloqua.portal.impl.show.TimeFormatter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.Level;

/**
 * Runs one bulk export for a single batch window: creates the export and sync, polls until the
 * sync finishes, reads the row count from the sync log, then streams CSV pages and splits them
 * into rows.
 */
class BulkPager {

	enum SyncStatusType {

		PENDING,
		ACTIVE,
		SUCCESS,
		WARNING,
		ERROR,
		TIMEOUT,
		CLOSED;

		@Override
		public String toString() {
			// Status text from the poll response is upper-cased and matched with valueOf, so any
			// status outside these names throws.
			return this.name().toLowerCase();
		}
	}

	private final EloquaSession session;
	private final BulkReader bulkReader;
	private final BulkSync sync;
	private final String objectPath;
	private final String[] row;
	private final int pageSize;

	private String syncUri;
	private SyncStatusType status = SyncStatusType.PENDING;
	private ResponseStream stream;
	private BufferedReader reader;
	private long count;
	private boolean lastBatch;
	private final boolean openEnded;

	BulkPager
		(EloquaSession eloquaSession,
		 BulkReader reader,
		 Query query,
		 Map<String, String> columns,
		 String filter,
		 int importSyncTimeout,
		 boolean activityEnabled,
		 long batchLow,
		 long batchHigh,
		 int pageSize)
	{
		this.session = eloquaSession;

		// Get the table name and meta columns.
		//
		TableDescriptor table = query.getTable();

		this.session.logger.startLogMessage();
		this.session.logger.addLogPair("table", table.getMetaObject().getName());
		this.session.logger.addLogPair("batchLow", batchLow);
		this.session.logger.addLogPair("batchHigh", batchHigh);
		this.session.logger.log(Level.CONFIG, "EloquaBatchQuery");

		this.bulkReader = reader;
		this.pageSize = pageSize;
		// A zero upper bound means the export window has no upper limit, so the reader may treat
		// an empty or partial result as the final batch.
		this.openEnded = batchHigh == 0;

		TableMetadata meta = (TableMetadata) table.getMetaObject();

		if (activityEnabled) {
			// The first nine characters of the table name are dropped to form the activity name,
			// so activity tables must have names longer than nine characters.
			String activityName = meta.getName().substring(9);
			this.sync = new BulkSync
				(filter, columns, importSyncTimeout, activityName, batchLow, batchHigh);
		}
		else {
			this.sync = new BulkSync(filter, columns, importSyncTimeout);
		}

		this.objectPath = meta.getBulkPath();
		this.row = new String[query.getColumnCount()];
	}

	void execute(int pollTimeout, int pollInterval){

		EloquaRequest request = this.session.getRequest();

		if (this.session.logger.isLoggable(Level.CONFIG)) {
			this.session.logger.startLogMessage()
				.addLogPair("export", this.sync.toString())
				.log(Level.CONFIG, "BulkReader.filter");
		}

		HttpPost post = new HttpPost(request.getBulkURI(this.objectPath + "/exports"));
		post.setEntity(new StringEntity(this.sync.toString(), CoreUtils.CHARSET));

		RestResponse response = this.session.doREST
			(post, EndpointType.API, null, this.objectPath.replace('/', '.'));
		this.sync.setExportUri(response.getJson().get("uri").asText());

		String syncBody = "{\"syncedInstanceUri\":\"" + this.sync.getExportUri() + "\"}";

		if (this.session.logger.isLoggable(Level.CONFIG)) {
			this.session.logger.startLogMessage()
				.addLogPair("sync", syncBody)
				.log(Level.CONFIG, "BulkReader.export");
		}

		post =new HttpPost(request.getBulkURI("syncs"));
		post.setEntity(new StringEntity(syncBody, CoreUtils.CHARSET));
		this.syncUri = this.session.doREST(post, EndpointType.API, null, "bulk.sync")
			.getJson()
			.get("uri")
			.asText();

		// Poll the status until it completes, fails, or times out, and get the row count.
		//
		HttpGet get = new HttpGet(request.getBulkURI(this.syncUri));

		// The timeout is given in seconds and the interval in milliseconds; pollTimeout * 1000 is
		// int arithmetic and overflows past about 2,147,483 seconds.
		long finishAt = System.currentTimeMillis() + (pollTimeout * 1000);
		boolean polling = true;
		int pollNumber = 0;
		long startMillis = System.currentTimeMillis();

		while (polling) {

			++pollNumber;

			// Just poll the status until it up status is anything but pending or active.
			//
			RestResponse pollResponse = this.session.doREST(get, EndpointType.API, null, "bulk.poll");
			this.status = SyncStatusType.valueOf
				(CoreUtils.getText(pollResponse.getJson(), "status").toUpperCase());

			switch (this.status) {

				case PENDING:
				case ACTIVE:
					// An interrupt is swallowed, so polling goes on until a terminal status or the
					// deadline.
					try { Thread.sleep(pollInterval); } catch (InterruptedException ex) {;}
					break;

				default:
					polling = false; // success, warning, error
					break;
			}

			// The deadline is checked only after a poll, so a sync may still run for up to one
			// interval plus one request past it.
			if (polling && System.currentTimeMillis() > finishAt) {
				polling = false;
				this.status = SyncStatusType.TIMEOUT;
			}
		}

		long attemptDuration = System.currentTimeMillis() - startMillis;

		// Get the row count from the log.
		//
		get = new HttpGet(request.getBulkURI(this.syncUri + "/logs"));

		RestResponse logResponse = this.session.doREST(get, EndpointType.API, null, "bulk.log");
		// -1 marks that no log item with the row-count status code was found; that case fails just
		// as a non-success status does.
		this.count = -1;
		ArrayNode items = (ArrayNode) logResponse.getJson().get("items");

		for (JsonNode node: items) {

			if ("ELQ-00102".equals(CoreUtils.getText(node.get("statusCode"), null))) {
				this.count = node.get("count").asLong();
				break;
			}
		}

		// A warning status fails too, so partial exports are never read; the sync and export are
		// deleted before the error is raised.
		if (this.count == -1 || this.status != SyncStatusType.SUCCESS) {

			// Error polling for completion (sync timed out, partial success, hard failure).
			//
			cleanup();

			// The first log item is reported, which may not be the item that explains the failure.
			if (items.size() > 0) {
				JsonNode item = items.get(0);
				throw this.session.getError().create(null,
						10103, item.get("statusCode").asText(), item.get("message").asText());
			}
			else {
				throw this.session.getError().create(null, 10104);
			}
		}

		int lastPage = this.bulkReader.getLastPage();
		// Index of the last page that holds data: with 1000 rows and 250 per page, (1000 - 1) /
		// 250 = 3. A count of 0 gives 0 because integer division truncates toward zero.
		int newLastPage = (int) ((this.count - 1) / pageSize);

		// The last page is only ever lowered, so a maximum-results limit below the export size
		// still applies.
		if (newLastPage < lastPage) {
			this.bulkReader.resetLastPage(newLastPage);
		}

		if (this.session.logger.isLoggable(Level.CONFIG)) {
			this.session.logger.startLogMessage();
			this.session.logger.addLogPair("attempts", pollNumber);
			this.session.logger.addLogPair("duration", TimeFormatter.duration(attemptDuration));
			this.session.logger.addLogPair("batchCount", this.count);
			this.session.logger.log(Level.CONFIG, "EloquaBatchResult");
		}
	}

	long getCount() {

		return this.count;
	}

	String getExportURI() {

		return this.sync.getExportUri();
	}

	boolean isOpenEnded() {

		return this.openEnded;
	}

	void setIsLastBatch() {

		this.lastBatch = true;
	}

	boolean isLastBatch() {

		return this.lastBatch;
	}

	/**
	 * Get the next page of data.
	 *
	 * @return true if there is a next page of data available; false otherwise
	 */
	public boolean nextPage() throws DriverException {

		// The reader from the previous page is closed before the next page is fetched; on the
		// first call it is still null.
		CoreUtils.closeQuietly(this.reader);

		ResultPage page = this.bulkReader.getPage();

		// An empty export answers its page 0 without content.
		if (page == null || page.getResponse().isEmpty()) {
			return false;
		}

		// Set up the reader so that rows can be read and parsed.
		//
		this.stream = page.getResponse().getStream();
		this.reader = new BufferedReader(new InputStreamReader(this.stream, CoreUtils.CHARSET));

		try {

			// Skip the header row; use query column names instead.
			//
			this.reader.readLine();
		}
		catch (IOException ex) {
			throw DriverExceptions.wrap(ex, ex.getMessage()+ " " + page.getURI().toString());
		}

		return true;
	}

	private enum TokenStatus {
		EOF,
		COMMA,
		EOL
	}

	/**
	 * Read the next row of data from the current page in the batch.
	 *
	 * @return the values of the row, or null if the page has no more rows
	 */
	public String[] nextRow() throws DriverException {

		// Reset the results.
		Arrays.fill(this.row, null);

		// Column 0 is read first because it alone skips blank lines, and its end token decides
		// whether the row is empty, too short or too long.
		TokenStatus endToken = getNextToken(0);

		if (endToken == TokenStatus.EOF) {
			return null;
		}
		else if (this.row.length == 1 && endToken == TokenStatus.COMMA) {
			throw this.session.getError().create(null, 10105);
		}
		else if (this.row.length > 1 && endToken == TokenStatus.EOL) {
			throw this.session.getError().create(null, 10106);
		}

		for (int i = 1; i < this.row.length; ++i) {

			endToken = getNextToken(i);

			// Every column but the last must end with a comma, and the last must not, so any count
			// mismatch raises an error and no row is padded or truncated.
			if (i < this.row.length - 1 && endToken == TokenStatus.EOL) {
				throw this.session.getError().create(null, 10107);
			}
			else if (i < this.row.length - 1 && endToken == TokenStatus.EOF) {
				throw this.session.getError().create(null, 10108);
			}
			else if (i == this.row.length - 1 && endToken == TokenStatus.COMMA) {
				throw this.session.getError().create(null, 10109);
			}
		}

		return this.row;
	}

	/**
	 * Gets the next token (column value) for the next field.
	 *
	 * @return An indicator of the next token read
	 */
	public TokenStatus getNextToken(int column) throws DriverException {

		StringBuilder literal = new StringBuilder();
		int i = 0;

		// Get the first character.
		do {

			i = readChar();

		} while (column == 0 && i == '\n');

		if (i == -1) {

			// End of the document; this skips multi-line rows of malformed data.
			//
			CoreUtils.closeQuietly(this.reader);
			this.row[column] = null;
			return TokenStatus.EOF;
		}

		// If the character is a quote then set the flag to keep going until another one; otherwise,
		// don't discard this character, as it should be part of the value.
		//
		boolean quotedLiteral = i == '"';

		if (!quotedLiteral) {
			// The first character of an unquoted value is pushed back so the loop below reads it
			// as data.
			unReadChar((char) i);
		}

		while (true) {

			// Read the next character in the value.
			i = readChar();

			if (i == -1) {

				// End of the document; this skips multi-line rows of malformed data.
				//
				CoreUtils.closeQuietly(this.reader);
				this.row[column] = literal.toString();
				return TokenStatus.EOF;
			}

			if (quotedLiteral && i == '\n') {

				// Append the new-line.
				literal.append("\r\n");
			}
			else if (quotedLiteral && i == ',') {

				// Append the comma.
				literal.append(',');
			}
			else if (quotedLiteral && i == '"') {

				// Check reserved escape processes.
				i = readChar();

				// Two quotes in a row stand for one literal quote; a lone quote must be followed
				// by a comma or a line end.
				if (i == '"') {

					// Add the quote to the literal.
					literal.append('"');
				}
				else if (i == '\n' || i == '\r' || i == -1) {

					// The end of a line (or of the page) for a quoted field.
					this.row[column] = literal.toString();
					return TokenStatus.EOL;
				}
				else if (i == ',') {

					this.row[column] = literal.toString();
					return TokenStatus.COMMA;
				}
				else {
					throw this.session.getError().create(null, 10110, i);
				}
			}
			else if (i == '\n') {

				// The end of a line. Check the length of the field for all blank/empty cases r "".
				//
				this.row[column] = literal.length() == 0 ? null : literal.toString();
				return TokenStatus.EOL;
			}
			else if (i == ',') {

				// The start of a new field. Check the length of the field for all blank/empty cases r "".
				//
				this.row[column] = literal.length() == 0 ? null : literal.toString();
				return TokenStatus.COMMA;
			}
			else if (i == '"') {

				// If the quoted flag hadn't been set then a quote inside of an unquoted value is invalid.
				//
				throw this.session.getError().create(null, 10111);
			}
			else if (i != '\r') {

				literal.append((char) i);
			}
		}
	}

	// The character pushed back by unReadChar, or -1 if there is none.
	private int pushedChar = -1;

	/**
	 * Reads the next character in the document.
	 *
	 * @return The integer value of the character: 0-65535, or -1 if the end of the stream has been reached
	 */
	private int readChar() throws DriverException {

		try {
			if (pushedChar != -1) {
				int c = pushedChar;
				pushedChar = -1;
				return c;
			}
			return this.reader.read();
		}
		catch (IOException ex) {
			throw this.session.getError().create(ex, 10112, this.stream.getLength());
		}
	}

	/**
	 * Pushes the character back onto the "stack".
	 *
	 * @param c The character to push
	 */
	private void unReadChar(char c) {

		// Only one character can be pushed back at a time.
		if (pushedChar != -1) {
			throw this.session.getError().create(null, 10113);
		}

		pushedChar = c;
	}

	void cleanup() {

		// CLOSED makes this idempotent: close() on the reader and the last-batch path in read()
		// may both call it for the same pager.
		if (this.status == SyncStatusType.CLOSED) {
			return;
		}

		CoreUtils.closeQuietly(this.reader);

		EloquaRequest request = this.session.getRequest();
		HttpDelete delete = new HttpDelete(request.getBulkURI(this.syncUri));
		this.session.doREST(delete, EndpointType.API, null, "bulk.sync");

		delete = new HttpDelete(request.getBulkURI(this.sync.getExportUri()));
		this.session.doREST(delete, EndpointType.API, null, "bulk.export");

		this.status = SyncStatusType.CLOSED;
	}
}
