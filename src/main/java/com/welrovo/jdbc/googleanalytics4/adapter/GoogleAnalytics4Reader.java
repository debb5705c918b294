package com.welrovo.jdbc.googleanalytics4.adapter;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.CoreUtils;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.ResponseStream;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.data.DataLossValue;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.data.DataValue;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.data.DataValues;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.data.DataRow;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.data.StringValue;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.Errors;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.ColumnField;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.TableType;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.query.QueryExecution;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.QueryBuilderBase;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.ResponseReaderBase;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.StreamPositions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Streams the JSON report response, reading header and metadata fields on a first pass and then
 * rewinding to the rows array.
 */
public class GoogleAnalytics4Reader
	extends ResponseReaderBase {

	/**
	 * Header names are stored in response order, dimensions first with a '_' prefix, and are used
	 * to label row values by position.
	 */
	private List<String> headerNames;
	private int dimensionCount;

	public GoogleAnalytics4Reader(QueryExecution queryExecution, GoogleAnalytics4Session session, QueryBuilderBase queryBuilder) {
		super(queryExecution, session, queryBuilder);
	}
	
	// Bookmark variables for rewind after traversing meta-data
	private int rowsBookmarkBase = -1;
	private int rowsBookmarkMark = -1;
	private int rowsBookmarkOffset = -1;
	private boolean rowsFound;
	
	private DataValue propertyQuota;
	private DataValue timeZone;
	private DataValue currencyCode;
	private DataValue dataLossFromOtherRow;
	private DataValue subjectToThresholding;
	private DataValue schemaRestrictionWarning;
	
	@Override
	protected boolean startPage() {
		// If this is not a VIEW query then call base class handler method
		if (queryContext.getMetaObject().getMetaObject().getTableType() != TableType.VIEW)
			return super.startPage();

		if (responseCursor == null)
			return false;
		
		ResponseStream responseStream = responseCursor.getStream();
		if (responseStream == null) 
			return false;
		
		if (logger.isFinerLoggable())
			logger.startLogMessage()
				  .addText(CoreUtils.stripChars(responseStream.toString(), "\t\n\r"))
				  .log(Level.FINER, "GoogleAnalytics4Reader.startPage");
		responseReader = new BufferedReader(new InputStreamReader(responseStream, CoreUtils.CHARSET));

		// Reset variables only when the cursor is first positioned at the start of the stream
		if (responseCursor.first()) {
			// Header and metadata state persist across later pages and are reset only when the
			// cursor is on its first position.
			setTotalRowsResponse(-1);
			headerNames = new ArrayList<>();
			dimensionCount = 0;
			
			rowsBookmarkBase = -1;
			rowsBookmarkMark = -1;
			rowsBookmarkOffset = -1;
			
			propertyQuota = null;
			timeZone = null;
			currencyCode = null;
			dataLossFromOtherRow = null;
			subjectToThresholding = null;
			schemaRestrictionWarning = null;
		}
		
		rowsFound = false;
		
		// For GA we can't read the rows in record order, since header meta-information will not be read.  To
		// prevent this we can only read the META-data on the first pass and then if we find rows we
		// have to rewind back to the rows position
		int ch;
		StringBuilder builder = new StringBuilder();
		try
		{
			// Scans quoted tokens only; each quoted string is offered as a field name, and
			// processResponseElements returns false to stop the scan.
			while ((ch = readChar(false)) != -1)
			{
				if (ch == '\"')
				{
					builder.setLength(0);
					
					int ch2;
					while (true) {
						ch2 = readChar(false);
						// A backslash escape is kept with the next character, so an escaped quote
						// does not end the token early.
						if (ch2 == '\\') {
							ch = readChar(false);
							builder.append('\\');
							if (ch != -1)
								builder.append((char)ch);
						}
						else if (ch2 == '\"' || ch2 == -1)
							break;
						else builder.append((char)ch2);
					}
					
					if (!processResponseElements(builder.toString()))
						break;
				}
			}

			// If rows were not found we can just finish
			if (!rowsFound) {
				closePage();
				return false;
			}
			
			// Now we need to rewind back to the start of the <rows> collection
			if (responseCursor.first())
			{
				// Close the response reader (still open since opened during meta-data load)
				CoreUtils.closeQuietly(responseReader);
				
				// Now reposition to the point where the rows collection started
				StreamPositions.reposition(responseStream, rowsBookmarkOffset);
				
				// Reopen the response reader now we're in the right position
				responseReader = new BufferedReader(new InputStreamReader(responseStream, CoreUtils.CHARSET));
				
				// Reset the 'rows' base, mark and offset by rewinding back to the point where they were before re-positioning
				this.bookmarkBase = rowsBookmarkBase;
				this.bookmarkMark = rowsBookmarkMark;
				this._offset = rowsBookmarkOffset;
				// Reset other state to meet base class expectations
				this.charsRead = 0;
				this.depth = 0;
				this.pushedBack = false;
			}
			
			// Move base implementation on by one to get the first row in the entity
			rowsStarted = true;
			// The stream now sits just after the "rows" name, so the colon and opening bracket are
			// consumed before row reading starts.
			requires(':');
			requires('[');
			valuesStarted = true;

			// If we're at the end then close the page and return false for no page reads (cursor will be updated by base class)
			if (readFirstNonWhiteSpace() == ']') {
				closePage();
				return false;
			}
			pushChar();
			
			return true;
		}
		catch (IOException ex) {
			throw Errors.wrap(ex);
		}
	}
	
	private boolean processResponseElements(String fieldName) {
		// Process FIELD
		switch (fieldName)
		{
		/*
		 * Parse the <dimensionHeaders> and <metricHeaders> collections.  Dimension names are prefixed with '_'
		 * so they don't clash with metric names.
		 */
		case "metricHeaders":
		case "dimensionHeaders":
			// Read the header meta-data collection only on initialising the cursor
			if (responseCursor.first())
				processHeaders(fieldName.equals("metricHeaders"));
			// If moving forward, just skip the elements
			else ignoreArrayElements();
			break;
		case "rows":
			// Set the rows-found flag
			rowsFound = true;

			// Don't process rows if we're not on first record
			if (responseCursor.first()) {
				// Set the rows bookmark so we can get back here later when we start reading rows
				rowsBookmarkBase = bookmarkBase;
				rowsBookmarkMark = bookmarkMark;
				rowsBookmarkOffset = _offset;
				ignoreArrayElements();
			}
			else return false;
			break;
		case "rowCount":
			if (responseCursor.first()) {
				// Falls back to the cursor count when parseRowCount is off or the value is not an
				// integer.
				int exactRowCount = responseCursor.count();
			
				// Parse the total rows value
				requires(':');
				readFirstNonWhiteSpace();
				pushChar();
				String totalRowsString = readNumericString();

				// Only parse the total number of rows if we have to
				if (parseRowCount) {
					try
					{
						exactRowCount = Integer.parseInt(totalRowsString);
					}
					catch (NumberFormatException ex) {}
				}
				
				// Set the total rows and carry through to any derived cursor
				setTotalRowsResponse(exactRowCount);

				// If the exact row count is known then signal that
				if (exactRowCount >= 0)
				{
					pager.setTotalRows(exactRowCount);
					adjustPageSize(pager.getPageSize(), exactRowCount);
				}
			}
			
			break;
		case "totals":
		case "maximums":
		case "minimums":
			ignoreArrayElements();
			break;
		case "metadata":
			// The metadata object holds nested fields that are handled by the same switch through
			// recursion.
			requires(':');
			requires('{');
			if (!accepts('}'))
				do {
					fieldName = readQuotedName();
					processResponseElements(fieldName);
				} while (accepts(','));
			break;
		case "propertyQuota":
			requires(':');
			propertyQuota = readDataElement(fieldName);
			break;
		case "timeZone":
			requires(':');
			timeZone = readDataElement(fieldName);
			break;
		case "currencyCode":
			requires(':');
			currencyCode = readDataElement(fieldName);
			break;
		case "dataLossFromOtherRow":
			requires(':');
			dataLossFromOtherRow = readDataElement(fieldName);
			
			if (dataLossFromOtherRow instanceof DataLossValue)
				session.addWarning(Errors.create(10801));
			break;
		case "emptyReason":
			requires(':');
			String reason = readQuotedName();
			
			if (!CoreUtils.isBlank(reason))
				session.addWarning(Errors.create(10803, new Object[]{reason}));
			break;
		case "subjectToThresholding":
			requires(':');
			subjectToThresholding = readDataElement(fieldName);
			
			if (subjectToThresholding instanceof DataLossValue)
				session.addWarning(Errors.create(10802));
			break;
		case "schemaRestrictionResponse":{
			String schemaRestrictions = processSchemaRestrictions();
			
			// If some constraints are set then set the warning
			if (!CoreUtils.isBlank(schemaRestrictions))
			{
				// A non-empty restriction summary is added to every row and also raised as a
				// session warning.
				schemaRestrictionWarning = DataValues.FACTORY.create(fieldName, schemaRestrictions);
				session.addWarning(Errors.create(10804, new Object[]{schemaRestrictions}));
			}
			break;}
		default:
			break;
		}
		
		return true;
	}
	
	private String processSchemaRestrictions() {
		requires(':');
		requires('{');
		if (!accepts('}'))
		{
			// Now process activeMetricRestrictions
			String fieldName = readQuotedName();
			requires(':');
			requires('[');

			if (accepts('{'))
			{
				pushChar();
				StringBuilder builder = new StringBuilder();
				Map<String, String> fields = new HashMap<>(5);
				
				// Read criteria collection
				do {
					requires('{');
					
					do
					{
						fieldName = readQuotedName();
						processActiveMetricRestrictions(fieldName, fields);
					}
					// Within collection are name/value pairs
					while (accepts(','));

					// Each restriction becomes "metricName : type1,type2" and entries are joined
					// by " & "; the trailing " & " is then removed.
					builder.append(fields.get("metricName"))
						   .append(" : ")
						   .append(fields.get("restrictedMetricTypes"))
						   .append(" & ");

					requires('}');
					fields.clear();
				}
				while (accepts(','));
					
				if (builder.length() > 2)
					builder.setLength(builder.length()-3);
				
				return builder.toString();
			}

			requires(']');
		}

		return null;
	}
	
	private void processActiveMetricRestrictions(String fieldName, Map<String, String> values) {
		requires(':');

		if (fieldName.equals("metricName"))
		{
			// Grab the metric name
			String value = readQuotedName();
			
			values.put(fieldName, value);
		}
		else if (fieldName.equals("restrictedMetricTypes"))
		{
			// Read the <restrictedMetricTypes> collection
			requires('[');
			
			// An empty restrictedMetricTypes array leaves the key absent, so the summary shows
			// null for it.
			StringBuilder builder = null;
			if (readFirstNonWhiteSpace() != ']')
			{
				pushChar();
				builder = new StringBuilder();
				do {
					builder.append(readQuotedName()).append(',');
				}
				while (accepts(','));
				requires(']');
				
				if (builder.length() > 0)
					builder.setLength(builder.length()-1);
				
				values.put(fieldName, builder.toString());
			}
		}
	}
	
	private void ignoreArrayElements() {
		requires(':');
		requires('[');

		int ch;
		// The builder serves only as a bracket-depth counter; quoted strings are read whole so
		// that brackets inside them are not counted.
		StringBuilder builder = new StringBuilder("[");

		while ((ch = readChar(false)) != -1)
		{
			switch (ch)
			{
			case '[':
				builder.append('[');
				break;
			case ']':
				builder.setLength(builder.length()-1);
				if (builder.length() == 0)
					return;
				break;
			case '"':
				pushChar();
				readQuotedName();
				break;
			}
		}
	}
	
	private void processHeaders(boolean metricHeaders) {
		// Each header is an object holding a name; metric headers also carry a type property

		requires(':');
		requires('[');
		if (accepts('{'))
		{
			pushChar();
			do {
				requires('{');
				
				readQuotedName();
				requires(':');
				// Only the first property of each header is taken as its name, lower-cased, so the
				// reader expects name to come before type in the response.
				String fieldName = readQuotedName().toLowerCase();
				// Prefix dimension field names so we don't have name clashes between dimension and metric fields.
				headerNames.add(metricHeaders ? fieldName : '_' + fieldName);
				
				// Read non-name field properties for a metric
				if (metricHeaders) {
					requires(',');
					readQuotedName();
					requires(':');
					readQuotedName();
				}
				else dimensionCount++;
				
				requires('}');
			}
			while (accepts(','));
		}
		requires(']');
	}

	@Override
	protected DataRow processRow() {
		// If this is not a VIEW query then call base class handler method
		if (queryContext.getMetaObject().getMetaObject().getTableType() != TableType.VIEW)
			return super.processRow();

		// Read the next row from the response
		DataRow row = newDataRow();
		
		requires('{');
		
		if (!accepts('}')) {
			do
			{
				processValues(row, readQuotedName());
			}
			while (accepts(','));
			
			requires('}');
			
			// Now add the additional fields
			row.addValue(dataLossFromOtherRow);
			row.addValue(schemaRestrictionWarning);
			row.addValue(currencyCode);
			row.addValue(timeZone);
			row.addValue(subjectToThresholding);
			row.addValue(propertyQuota);
		}
		
		return row;
	}
	
	private void processValues(DataRow row, String fieldName) {
		// Metric values are labelled from dimensionCount on, since their names follow the
		// dimension names in headerNames.
		int index = ("metricValues".equals(fieldName) ? dimensionCount : 0);
		requires(':');
		requires('[');
		
		if (accepts('{'))
		{
			pushChar();
			do
			{
				requires('{');
				
				fieldName = readQuotedName();
				requires(':');
				row.addValue(readDataElement(headerNames.get(index++)));
				
				requires('}');
			}
			while (accepts(','));
		}
	
		requires(']');
	}

	@Override
	protected String getFieldDefaultValue(ColumnField field) {
		// The currency code from the response takes precedence over both the session option and
		// the column default.
		if (field.getName().equals("currencyCode") && currencyCode instanceof StringValue)
			return ((StringValue)currencyCode).getData();
		
		// A supplied query parameter takes precedence over the supplied column default value
		String fieldValue = ((GoogleAnalytics4Session)session).getQueryOptions().get(field.getName());
		if (fieldValue != null)
			return fieldValue;

		// Otherwise delegate to the base class for a default value
		return super.getFieldDefaultValue(field);
	}
}
