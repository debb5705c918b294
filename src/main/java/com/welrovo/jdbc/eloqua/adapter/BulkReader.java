package com.welrovo.jdbc.eloqua.adapter;

import org.apache.http.client.methods.HttpGet;
import com.welrovo.jdbc.eloqua.phoenix.api.SqlExceptions;
import com.welrovo.jdbc.eloqua.phoenix.api.core.LogBuilder;
import com.welrovo.jdbc.eloqua.phoenix.api.core.ResultPage;
import com.welrovo.jdbc.eloqua.phoenix.api.core.ResponseFormat;
import com.welrovo.jdbc.eloqua.phoenix.api.DriverException;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.FieldDescriptor;
import com.welrovo.jdbc.eloqua.phoenix.api.query.Query;
import com.welrovo.jdbc.eloqua.phoenix.api.type.DateTimeValues;
import com.welrovo.jdbc.eloqua.phoenix.api.type.DataType;
import com.welrovo.jdbc.eloqua.phoenix.api.type.ValueConverter;
import com.welrovo.jdbc.eloqua.phoenix.api.PagedReader;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.ColumnMetadata;
import com.welrovo.jdbc.eloqua.util.TextUtils;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * Reads a table through bulk exports. For activity tables the export size is capped, so rows are
 * fetched in sliding id windows, each run by its own BulkPager.
 */
public class BulkReader extends PagedReader {

	private static final Pattern DATE_PATTERN = Pattern.compile
		("[0-9][0-9][0-9][0-9]-[0-1][0-9]-[0-3][0-9]( [0-2][0-9]:[0-5][0-9]:[0-5][0-9](\\.[0-9]{1,3})?)?");

	private static final TimeZone EASTERN_TIME_ZONE = TimeZone.getTimeZone("US/Eastern");

	static final int MAX_EXPORT_ROWS = 5_000_000;

	static final int DEFAULT_PAGE_SIZE = 250;

	private final EloquaSession session;
	private final String filterExpression;
	private final Map<String, String> columnQueries;
	private final List<BulkPager> pagers;
	private final LogBuilder logBuilder;

	private BulkPager currentPager;
	private int cursor;
	private int endCursor;
	private int skipRows;
	private String[] currentRow;
	private int _state;

	private final boolean activityEnabled;
	private final int pageRows;
	private final long batchSize;
	private long batchLow;
	private long batchHigh;
	private long aggregateCount;

	// Logging variables.
	private int exportCount = 0;
	private int pageIndex = 0;
	private int rowIndex = 0;

	public BulkReader(Query query, EloquaSession session, int skipRows, int maxResults) {

		super(query, session);

		this.session = session;
		this.logBuilder = session.getLogBuilder();

		String propertyName = query.getTable().getMetaObject().getName() + "*activity";
		String property = (String) session.getFactory().getProperties().get(propertyName);
		this.activityEnabled = TextUtils.toBoolean(property);

		// Pages are counted up to skipRows + maxResults, capped at Integer.MAX_VALUE so the int
		// sum cannot overflow.
		int adjustedMaxResult = (int) Math.min((long) skipRows + maxResults, Integer.MAX_VALUE);

		this.cursor = 0;
		this._state = 1;

		this.batchLow = 1;

		if (this.activityEnabled) {
			int slack = session.getOptions().getInteger("BulkActivitySlack");
			// The window is kept below the export cap by the slack percentage: a slack of 10 gives
			// 5,000,000 / 100 * 90 = 4,500,000 rows.
			this.batchSize = MAX_EXPORT_ROWS / 100 * (100 - slack);
			this.pageRows = Math.min
				(session.getOptions().getInteger("BulkActivityPageSize"), adjustedMaxResult);
			this.batchHigh = batchSize;
		}
		else {
			this.batchSize = Long.MAX_VALUE;
			this.pageRows = Math.min
				(session.getOptions().getInteger("BulkPageSize"), adjustedMaxResult);
			this.batchHigh = 0;
		}

		// With 1000 total rows and 250 per page, the last page is 3; a skip of 600 starts at page
		// 2 and drops 100 rows within it.
		this.lastPage = (adjustedMaxResult - 1) / this.pageRows;
		this.firstPage = skipRows / pageRows;
		this.skipRows = skipRows % pageRows;
		// The cursor counts the rows skipped within the first page, so the end is moved by the
		// same amount.
		this.endCursor = maxResults + this.skipRows;

		this.pagers = new ArrayList<>();

		if (query.getFilter() != null && ! session.getOptions().getBoolean("DebugDisablePushing")) {
			BulkExpressionVisitor visitor = new BulkExpressionVisitor(session);
			this.filterExpression = visitor.generateEloquaExpressionLanguage
				(query.getFilter(), this.activityEnabled);

		}
		else {
			this.filterExpression = null;
		}

		if (this.filterExpression != null && this.activityEnabled) {
			// With a pushed-down filter, activity exports start open-ended rather than in windows.
			this.batchHigh = 0;
		}

		// Is the query an aggregate or managed query (select count(*) ...?
		//
		this.columnQueries = new LinkedHashMap<>();

		if (query.aggregation != null && query.getColumnCount() == 0) {

			FieldDescriptor[] metaFields = query.getTable().getFields();

			for (int i = 0; i < metaFields.length; ++i) {

				ColumnMetadata meta = (ColumnMetadata) metaFields[i].getMetaField();
				// Keys are zero-padded three-digit aliases: column 7 becomes C007, via
				// "1007".substring(1). This covers at most 1000 columns.
				this.columnQueries.put
					("C" + Integer.toString(1000 + i).substring(1), meta.getProperty("query"));
			}
		}
		else {

			for (int i = 0; i < query.getColumnCount(); ++i) {

				ColumnMetadata meta = (ColumnMetadata) query.getColumn(i).getMetaField();
				this.columnQueries.put
					("C" + Integer.toString(1000 + i).substring(1), meta.getProperty("query"));
			}
		}
	}

	/**
	 * Moves the records to the next record of data.
	 *
	 * @return true if there is another row of data available; false otherwise
	 * @throws DriverException
	 */
	@Override
	public boolean read() throws DriverException {

		// An aggregate returns one row: the first call gets there through the state machine, and
		// the post-increment makes the second call false.
		if (this.getQuery().aggregation != null
			&& cursor++ == 1) {

			return false;
		}

		while (true) {

			if (this.logBuilder.isLoggable(Level.FINEST)) {

				this.logBuilder.startLogMessage()
					.addText("[state=").addText(this._state)
					.addText("][export=").addText(this.exportCount)
					.addText("][page=").addText(this.pageIndex)
					.addText("][row=").addText(this.rowIndex)
					.addText("][cursor=").addText(this.cursor).addText(']')
					.log(Level.FINEST, "BulkReader.read.before");
			}

			switch (this._state) {

				// Execute the next export.
				case 1:
					// Each call to nextBatch runs a new export; it may end the previous pager
					// first.
					nextBatch();

					// An aggregate query only needs the counts of the exports, added up over every
					// window; a capped open-ended export is not counted, as its ids are exported
					// again in windows.
					//
					if (this.cursor == 1 && this.getQuery().aggregation != null) {
						if (!this.currentPager.isOpenEnded() || this.currentPager.isLastBatch()) {
							this.aggregateCount += this.currentPager.getCount();
						}
						if (this.currentPager.isLastBatch()) {
							return true;
						}
						break;
					}

					// Count the exports.
					++this.exportCount;

					// Start the page index; one increment is at the beginning.
					this.pageIndex = 0;

					// Start the row index as "the last one read".
					this.rowIndex = 0;

					this._state = 2;
					break;

				// Move to the next page in the export.
				case 2:

					// Check that the current batch isn't out and will work to read.
					this._state = this.currentPager.nextPage() ? 3 : 1;

					// Reads end only when the pager marked as last has no more pages; otherwise
					// state 1 runs the next window.
					if (this._state == 1 && this.currentPager.isLastBatch()) {
						this.currentPager.cleanup();
						return false;
					}

					++this.pageIndex;

					// Reset the row index and move to the next page begin scanning the results.
					this.rowIndex = 0;
					break;

				// Read a row of data.
				case 3:

					if (this.cursor == this.endCursor) {
						return false;
					}

					this.currentRow = this.currentPager.nextRow();
					++this.rowIndex;

					if (this.currentRow == null) {
						this._state = 2;
						break;
					}
					else if (this.cursor++ < this.skipRows) {
						break;
					}

					return true;
			}

			if (this.logBuilder.isLoggable(Level.FINEST)) {

				this.logBuilder.startLogMessage()
					.addText("[state=").addText(this._state)
					.addText("][export=").addText(this.exportCount)
					.addText("][page=").addText(this.pageIndex)
					.addText("][row=").addText(this.rowIndex)
					.addText("][cursor=").addText(this.cursor).addText(']')
					.log(Level.FINEST, "BulkReader.read.after");
			}
		}
	}

	ResultPage getPage() throws DriverException {
		return super.page();
	}

	/**
	 * Retrieves the value of the designated column in the current row of this Record object.
	 *
	 * @param column the first column is 0, the second is 1, etc.
	 * @return the column value; if the value is SQL NULL, the value returned is null
	 * @throws DriverException
	 */
	@Override
	public Object getData(int column) throws DriverException {

		if (this.getQuery().aggregation != null) {
			return null;
		}

		String dataStr = this.currentRow[column];

		if (dataStr == null) {
			return null;
		}

		ColumnMetadata metaField = (ColumnMetadata) this.getMetaField(column);

		// A blank value is an empty string for character data and null otherwise.
		//
		if (dataStr.trim().isEmpty()) {
			return metaField.getDataType().isCharacter() ? "" : null;
		}

		// Convert the string value to an expected boolean value.
		//
		else if (metaField.getDataType().getSqlType() == Types.BOOLEAN) {

			String trueValue = metaField.getProperty("true");

			if (dataStr.equalsIgnoreCase(trueValue == null ? "true" : trueValue)) {
				return true;
			}

			String falseValue = metaField.getProperty("false");

			if (dataStr.equalsIgnoreCase(falseValue == null ? "false" : falseValue)) {
				return false;
			}

			return null;
		}
		else if (metaField.getDataType(). isDate()
		|| metaField.getDataType().isTime()) {
			// Convert the CSV string set to the default time zone on the
			// (1) date object; or
			// (2) time object.
			long utcMillis = fromEloquaDateTimeToUTC(dataStr);
			// Eloqua times are read as US Eastern; the local offset is then added so the value
			// shows as local wall-clock time.
			return DateTimeValues.fromMillis(utcMillis +
			TimeZone.getDefault().getOffset(utcMillis));
		}

		ValueConverter converter = (ValueConverter) this.getAccessor
			(this.session, column);
		return converter.convert(dataStr, metaField, this.session);
	}

	@Override
	public void close() throws DriverException {
		
		for (BulkPager pager: this.pagers) {
			pager.cleanup();
		}

		super.close();
	}

	private void nextBatch() {

		if (this.currentPager != null) {
			this.currentPager.cleanup();
			// Each export is read from its own page 0; its count sets the last page again, and
			// endCursor keeps the maximum-results limit.
			restartPages();
		}

		int importSyncTimeout = this.session.getOptions().getInteger("BulkTimeout");
		int pollTimeout = this.session.getOptions().getInteger("BulkPollDuration");
		int pollInterval = this.session.getOptions().getInteger("BulkPollInterval");

		this.currentPager = new BulkPager(this.session,
			this,
			this.getQuery(),
			this.columnQueries,
			this.filterExpression,
			importSyncTimeout,
			this.activityEnabled,
			this.batchLow,
			this.batchHigh,
			this.pageRows);
		this.currentPager.execute(pollTimeout, pollInterval);
		this.pagers.add(this.currentPager);

		// An empty open-ended export ends the read. An empty window moves on one window and
		// becomes open-ended, so the next export covers everything left.
		if (this.currentPager.getCount() == 0) {

			if (this.currentPager.isOpenEnded()) {
				this.currentPager.setIsLastBatch();
			}
			else {
				// Reset the sliding window high bounds and try again.
				this.batchLow += this.batchSize;
				this.batchHigh = 0;
			}
		}
		else if (this.activityEnabled
		&& this.currentPager.getCount() == MAX_EXPORT_ROWS) {

			if (this.currentPager.isOpenEnded()) {
				this.batchHigh = this.batchLow + this.batchSize - 1;
			}
			else {

				throw this.session.getError().create(null,
					10117, "BulkActivitySlack", this.session.getOptions().getInteger("BulkActivitySlack"));
			}
		}
		else if (this.currentPager.isOpenEnded()) {
			this.currentPager.setIsLastBatch();
		}
		else {
			// Create a new window position.
			this.batchLow += this.batchSize;
			// The next window is adjacent: from 1 to 4,500,000, then 4,500,001 to 9,000,000.
			this.batchHigh = this.batchLow + this.batchSize - 1;
		}
	}

	@Override
	protected boolean canParallelFetch() {
		return true;
	}

	@Override
	protected ResultPage createPage() throws DriverException {

		// Get the CSV stream.
		EloquaRequest request = this.session.getRequest();

		StringBuilder url = new StringBuilder(100);
		url.append(request.getBulkURI(this.currentPager.getExportURI() + "/data"));
		// The offset is in rows, taken from the page number times the page size, matching the
		// indexes used for firstPage and lastPage.
		url.append("?offset=").append(this.getCurrentPageNumber() * this.pageRows);
		url.append("&limit=").append(this.pageRows).append("&format=csv");

		HttpGet get = new HttpGet(url.toString());
		get.setHeader("Content-Type", "text/csv");

		return new ResultPage(this.session, this, get, ResponseFormat.STREAM_CSV);
	}

	@Override
	public Object getDataForAggregatedColumn
		(int column, DataType dataType) throws DriverException {

		return this.aggregateCount;
	}

	private long fromEloquaDateTimeToUTC(String dataStr) {

		if (!DATE_PATTERN.matcher(dataStr).matches()) {
			throw SqlExceptions.create
				("Date value is not in correct format", "HY000", 9936);
		}

		int year = Integer.parseInt(dataStr.substring(0, 4));
		int month = Integer.parseInt(dataStr.substring(5, 7));
		int day = Integer.parseInt(dataStr.substring(8, 10));
		int hour = 0;
		int minute = 0;
		int second = 0;
		int millis = 0;

		// The length checks follow the optional parts of DATE_PATTERN: a length over 12 means the
		// time part is present.
		if (dataStr.length() > 12) {
			hour = Integer.parseInt(dataStr.substring(11, 13));
		}

		if (dataStr.length() > 15) {
			minute = Integer.parseInt(dataStr.substring(14, 16));
		}

		if (dataStr.length() > 18) {
			second = Integer.parseInt(dataStr.substring(17, 19));
		}

		if (dataStr.length() > 21) {
			// The fraction is read as an integer, so ".5" gives 5 ms rather than 500.
			millis = Integer.parseInt(dataStr.substring(20));
		}

		Calendar cal = Calendar.getInstance(EASTERN_TIME_ZONE);
		cal.set(year, month - 1, day, hour, minute, second);
		cal.set(Calendar.MILLISECOND, millis);

		return cal.getTimeInMillis();
	}
}
