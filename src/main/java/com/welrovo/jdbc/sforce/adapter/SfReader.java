package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.core.ClientLogger;
import com.welrovo.jdbc.sforce.phoenix.api.data.DataFactory;
import com.welrovo.jdbc.sforce.phoenix.api.data.DataValue;
import com.welrovo.jdbc.sforce.phoenix.api.io.ResultReader;
import com.welrovo.jdbc.sforce.phoenix.api.query.QueryNode;
import com.welrovo.jdbc.sforce.phoenix.api.type.DataType;
import com.welrovo.jdbc.sforce.phoenix.api.type.Expression;
import com.welrovo.jdbc.sforce.phoenix.api.type.TimestampValue;
import com.welrovo.jdbc.sforce.phoenix.sql.types.AggregateExpression;
import com.welrovo.jdbc.sforce.soap.structs.SObjectStruct;
import com.welrovo.jdbc.sforce.soap.structs.SoapResultSet;

import java.util.List;
import java.util.logging.Level;

/**
 * ResultReader implementation over SOAP query results.  It is also used as a dummy reader
 * for the metadata rows.
 */
public class SfReader extends SfRow implements ResultReader {

	static String footprint = "$Revision$";

	/**
	 * Set to true when this reader has no result bound or after close(); read() on a parent throws
	 * 9516 unless every child reader reports closed.
	 */
	private boolean isClosed;
	private final SfReader[] readers;

	// Relative offset in the queryResult list of the current row
	private int rowIndex = -1;

	// Keeps track of how many times we called query more.
	private int queryMoreCount;
	private int rowsRead;
	/**
	 * Once true, read() returns false without touching queryResult, so a null or empty result is
	 * never dereferenced.
	 */
	private boolean exhausted;
	private SoapResultSet queryResult;

	private ClientLogger logBuilder;
	private final SfError errorFactory;
	private StringBuilder logBuffer;

	/**
	 * Column positions inside values for the IsDeleted and LastModifiedDate columns, or -1 when
	 * the query has none; only the top reader gets them from SfQueryInfo.
	 */
	private int isDeletedColumnIndex = -1;
	private int lastModifiedColumnIndex = -1;

	/**
	 * Constructor used to initialize the dummy reader associated with the metadata rows.  This
	 * reader has no child readers.
	 */
	SfReader(SfSession session, SfMetaObject metaObject, SfMetaField[] metaUpdateableFields) {
		super(session, metaObject, metaUpdateableFields);
		errorFactory = session.sfError;
		if (session.getLogBuilder().isLoggable(Level.FINER)) {
			logBuilder = session.getLogBuilder();
			logBuffer = new StringBuilder();
		}
		this.readers = new SfReader[0];
		if (logBuilder != null && logBuilder.isLoggable(Level.FINER))
			logHeader();
	}

	/**
	 * Constructor used to initialize a data reader.
	 * 
	 * @param queryInfo Optionally null, this value is only passed into the top most reader for the
	 * query being associated.  All children of this reader will be passed null.
	 */
	SfReader(SfSession session, QueryNode queryNode, SfQueryInfo queryInfo) {
		super(session, queryNode);
		this.errorFactory = session.sfError;

		if (queryInfo != null) {
			this.isDeletedColumnIndex = queryInfo.getIsDeletedColumnIndex();
			this.lastModifiedColumnIndex = queryInfo.getLastModifiedTimeColumnIndex();
		}

		if (session.getLogBuilder().isLoggable(Level.FINER)) {
			logBuilder = session.getLogBuilder();
			logBuffer = new StringBuilder();
		}

		// Initialize all of our child readers
		int readerCount = queryNode.getChildCount();
		readers = new SfReader[readerCount];
		for (int i = 0; i < readerCount; i++) {
			QueryNode childQueryNode = queryNode.getChild(i);
			readers[i] = new SfReader(session, childQueryNode, null);
		}
		if (logBuilder != null && logBuilder.isLoggable(Level.FINER) && !queryNode.isHeaderLogSuppressed())
			logHeader();
	}

	@Override
	protected void initializeRow(SObjectStruct queryRow) {
		super.initializeRow(queryRow);
		if (queryRow == null) {
			// Initialize all of our child readers to null
			for (SfReader reader : readers)
				reader.initialize(null);
		} else {
			// Initialize all of our child readers to their child query results
			int defaultValuesLen = fields.length + references.length;

			for (int i = 0; i < readers.length; i++) {
				// Child query results sit in values right after the field and reference slots. For
				// example, with 3 fields and 2 references, child reader 0 reads values index 5 and
				// child 1 reads index 6.
				SoapResultSet childQueryResult = (SoapResultSet)values.get(defaultValuesLen + i);
				readers[i].initialize(childQueryResult);
			}
		}
	}

	/**
	 * Initialize each <code>SfReader</code> object to a new result.
	 */
	void initialize(SoapResultSet queryResult) {
		this.queryResult = queryResult;
		this.rowIndex = -1;
		this.queryMoreCount = 0;
		this.rowsRead = 0;
		// Clearing the current row also resets every child reader to null, so no child keeps rows
		// from the previous parent row.
		initializeRow(null);

		if (queryResult == null) {
			exhausted = true;
			isClosed = true;
		} else {
			isClosed = false;
			// An empty result counts as exhausted but not closed, so the reader stays open while
			// read() returns false at once.
			if (queryResult.getSize() == 0)
				exhausted = true;
			else
				exhausted = false;
		}
	}

	@Override
	public ResultReader getReader(int i) throws SfException {
		return readers[i];
	}

	@Override
	public int getReaderCount() {
		return readers.length;
	}

	@Override
	public void close() throws SfException {
		// Children are closed after this reader's row is cleared, so a parent can be closed even
		// if a child is still mid-read.
		isClosed = true;
		initializeRow(null);
		if (readers != null) {
			for (SfReader reader : readers) {
				reader.close();
			}
		}
	}

	@Override
	public boolean read() {
		// First check to see if we need to skip.
		if (session.webServiceSkipCount > 0) {
			// The session skip count is spread across batches. For example, skip 250 against a
			// batch of 200 moves rowIndex by 200 and leaves 50 for the next call.
			if (session.webServiceSkipCount > queryResult.getSize()) {
				rowIndex += queryResult.getSize();
				session.setWebServiceSkipCount(session.webServiceSkipCount - queryResult.getSize());
			} else {
				rowIndex += session.webServiceSkipCount;
				session.setWebServiceSkipCount(0);
			}
		}

		// The limit is compared with rows read by this reader. Reaching it ends the reader and
		// clears the session limit so that later readers are not capped.
		if (session.webServiceLimitCount > 0 && rowsRead == session.webServiceLimitCount) {
			// We have reached the last row in this reader.  Time to clean up
			this.exhausted = true;
			session.setWebServiceLimitCount(0);
		}

		// If we already exhausted this reader, just return false.
		if (exhausted) {
			session.setWebServiceLimitCount(0);
			return false;
		}

		// Make sure that all referenced readers have already been closed
		for (SfReader reader : readers) {
			if (!reader.isClosed())
				throw errorFactory.newError(9516);
		}

		// Otherwise update our relative row position
		rowIndex++;

		List<SObjectStruct> currentList = queryResult.getRecords();
		if (rowIndex >= currentList.size()) {
			// A batch past its last record ends the reader when the server reports no more rows or
			// the session's web-service call limit is hit, instead of calling queryMore.
			if (queryResult.isDone() || session.checkWebServiceCallLimit()) {
				// No more rows can be fetched
				exhausted = true;
				session.setWebServiceSkipCount(0);
				session.setWebServiceLimitCount(0);
				initializeRow(null);
				return false;
			}

			// Otherwise we need to call queryMore.
			queryMoreCount++;

			if (logBuilder != null && logBuilder.isLoggable(Level.FINE))
				logQueryMore();

			queryResult = session.queryMore(queryResult.getQueryLocator());

			// Now check to see if the result contains any rows.
			if (queryResult.getSize() == 0) {
				exhausted = true;
				initializeRow(null);
				return false;
			}

			// The new batch is read from its start, so the index is reset to 0 rather than
			// advanced.
			rowIndex = 0;
			currentList = queryResult.getRecords();
		}

		// The size check keeps get() off an empty record list; even then read() still returns
		// true.
		if (currentList.size() > 0) {
			SObjectStruct newRow = currentList.get(rowIndex);
			initializeRow(newRow);
			rowsRead++;
		}

		// Optional logging
		if (logBuilder != null && logBuilder.isLoggable(Level.FINEST))
			logRow();

		return true;
	}

	@Override
	public boolean isClosed() {
		return isClosed;
	}

	private void logHeader() {
		logBuffer.setLength(0);
		describeResultHeader(logBuffer);
		logBuilder.startLogMessage(logBuffer.toString());
		logBuilder.log(Level.FINER, "header");
	}

	private void describeResultHeader(StringBuilder buffer) {
		buffer.append("RESULT(");
		buffer.append(metaObject.getName());
		buffer.append(":");
		describeRowHeader(buffer);
		for (SfReader reader : readers)
			reader.describeResultHeader(buffer);
		buffer.append(")");
	}

	private void logRow() {
		logBuffer.setLength(0);
		logBuffer.append("READ(");
		logBuffer.append(metaObject.getName());
		logBuffer.append(":");
		logBuffer.append(rowsRead);
		describeRow(logBuffer);
		logBuffer.append(")");
		if (isDeletedColumnIndex != -1) {
			logBuffer.append(" IsDeleted=");
			SfAccessorBoolean.INSTANCE.toString(values.get(isDeletedColumnIndex),
					(SfMetaField)metaObject.getField(isDeletedColumnIndex), null);
		}
		if (lastModifiedColumnIndex != -1) {
			logBuffer.append(" LastModifiedDate=");
			SfAccessorTimestamp.instance.toString(values.get(lastModifiedColumnIndex),
					(SfMetaField)metaObject.getField(lastModifiedColumnIndex), null);
		}
		logBuilder.startLogMessage(logBuffer.toString());
		logBuilder.log(Level.FINEST, "row");
	}

	private void logQueryMore() {
		logBuilder.startLogMessage();
		logBuilder.addText("QUERYMORE(");
		logBuilder.addText(metaObject.getName());
		logBuilder.addText(":");
		logBuilder.addText(queryMoreCount);
		logBuilder.addText(")");
		logBuilder.log(Level.FINER, "queryMore");
	}

	@Override
	public long getLastModifiedTime() throws SfException {
		if (lastModifiedColumnIndex == -1)
			return 0;
		// Seconds are scaled to milliseconds, so 1,700,000,000 seconds becomes 1,700,000,000,000
		// ms. A result without the column reports 0.
		return (((TimestampValue)values.get(lastModifiedColumnIndex)).getSeconds() * 1000L);
	}

	@Override
	public boolean isRowDeleted() throws SfException {
		if (isDeletedColumnIndex == -1)
			return false;
		// Unboxing assumes the IsDeleted slot holds a non-null Boolean once a row is loaded.
		return (Boolean)values.get(isDeletedColumnIndex);
	}

	@Override
	public Object getDataForAggregatedColumn(int index, Expression expr) throws SfException {
		if (values == null)
			return null;
		Object data = values.get(index);
		if (data == null)
			return null;
		try {
			// Wrap the raw value as VARCHAR and convert it to the expression's type.
			DataValue input = DataFactory.instance.create("", DataType.VarChar, data);
			return DataType
					.forCode(expr.getTypeCode())
					.getConverter()
					.convert(session, null, input, ((AggregateExpression)expr).firstArg,
							((AggregateExpression)expr).secondArg);
		} catch (SfException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e2) {
			// Any non-SfException failure is wrapped as error 9925; an SfException is rethrown
			// unchanged.
			throw ErrorFactory.newException(null, e2, 9925);
		}
	}
}
