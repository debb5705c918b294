/*
 * Prepares SQL on the server through the driver connection's core connection, binds parameter
 * values to the prepared cursor, runs single or batched executions, and turns the responses into
 * result sets, update counts, warnings and exceptions. prepare stores the server statement id in
 * cursorId and reads the parameter types, nullability and result column metadata. Later execute
 * and executeBatch calls reuse those types to convert each bound row with getParamValues. After
 * each execution, collectBatchErrors walks the chain of results linked behind currentResult to
 * gather warnings, errors and generated-key results. Those feed getParamResultMetaData,
 * getParamResultSet and applyGeneratedKeys.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import com.welrovo.jdbc.mongodb.base.AbstractResultSet;
import com.welrovo.jdbc.mongodb.base.AbstractStatement;
import com.welrovo.jdbc.mongodb.base.BaseData;
import com.welrovo.jdbc.mongodb.base.BulkLoader;
import com.welrovo.jdbc.mongodb.base.CharacterStreamData;
import com.welrovo.jdbc.mongodb.base.ColumnInfo;
import com.welrovo.jdbc.mongodb.base.ColumnList;
import com.welrovo.jdbc.mongodb.base.ColumnTypeInfo;
import com.welrovo.jdbc.mongodb.base.DataArrayResultSet;
import com.welrovo.jdbc.mongodb.base.DateTimeValue;
import com.welrovo.jdbc.mongodb.base.DefaultTypeDescriptor;
import com.welrovo.jdbc.mongodb.base.ParameterSlot;
import com.welrovo.jdbc.mongodb.base.RowBuffer;
import com.welrovo.jdbc.mongodb.base.SqlStatement;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimeUtil;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlFormatter;
import com.welrovo.jdbc.mongodb.phoenix.sql.ValueWriter;
import com.welrovo.jdbc.mongodb.phoenix.sql.map.ValueEncoder;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.ParameterBatch;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.BinaryBytes;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.IntPair;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.LongIntPair;

import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Prepared statement executed through the driver connection.
 */
public class PhoenixPreparedStatement extends AbstractStatement{

	static String footprint = "$Revision$";

	// Result states.
	static final int RESULT_STATE_NONE = 1;
	static final int RESULT_STATE_ROWS = 2;

	/**
	 * Set by the constructor and cleared by close. The server, warnings, error factory, calendar
	 * and type names are all reached through it.
	 */
	private DriverConnection driverConnection; // connection that created this
	// statement

	private boolean isClosed;
	/**
	 * Latest server response. It is replaced by executeSql, execute and executeBatch, and execute
	 * may move it forward to the next chained result after a mode 43 response.
	 */
	protected QueryResult currentResult;
	/**
	 * Execute request reused across executeBatch calls. It is created on the first call with the
	 * columnTypes and cursorId current at that time, then reset and refilled on each call.
	 */
	protected QueryResult batchResult;
	/**
	 * One entry per bulkLoadSpec row from the last executeBatch, or null before any batch has run.
	 */
	private int[] updateCounts;
	/**
	 * Starts at 0. execute sets it to 2 when rows came back and 3 otherwise, and nextResultType
	 * sets it to 1 after reading it.
	 */
	private int resultState = 0;
	/**
	 * Nonzero once prepare succeeded, which makes execute send parameter values for this cursor
	 * instead of the SQL text; closeCursor sets it back to 0.
	 */
	protected long cursorId;
	long resultId;
	ResultMetaData resultMeta; // meta data info on this result set
	/**
	 * Holds the parameterMetaData of the prepare response, which supplies parameter modes,
	 * nullability, types and, for call-kind statements, parameter names.
	 */
	ResultMetaData resultSetMeta;
	/**
	 * One entry per parameter. The array length fixes how many values getParamValues builds, and
	 * each entry's typeCode chooses the conversion.
	 */
	Collator[] columnTypes;
	byte[] columnNullable;
	long[] columnLengths;
	/**
	 * Set by executeSql when any parameter type reports isSpecialType.
	 */
	boolean hasSpecialColumns;
	/**
	 * Copied from the prepare response and sent back with every execute request for the cursor.
	 */
	int updateFlags;
	/**
	 * Computed by setStatement and copied onto each execute request.
	 */
	int streamingFlag;
	protected boolean keyGenerated;
	protected QueryResult firstResult;
	protected QueryResult lastResult;
	private String[] previousColumnNames;
	private int resultType;
	/**
	 * Last GENERATED-type result found by collectBatchErrors. It is reset at the start of each
	 * walk and read by getParamResultMetaData and getParamResultSet.
	 */
	private QueryResult paramResult; // param metadata to be returned
	/**
	 * Column list built from paramResult on first request and returned unchanged until close
	 * clears it.
	 */
	private ColumnList metaDataCache; // cached param metadata
	private BaseData[][] resultValues = null;
	/**
	 * Per-column descriptors built by buildColumnInfos. They are handed to every result set and to
	 * describeColumns.
	 */
	ValueBase[] columnInfos;
	/**
	 * Parameter names loaded by loadColumnNames. A bound parameter's upper-cased name is compared
	 * with these entries to find its position.
	 */
	private String[] columnNameFilter;
	/**
	 * First ERROR result seen by collectBatchErrors, with any later ERROR results linked behind
	 * it.
	 */
	QueryResult batchError;
	/**
	 * Source of time zone offsets for date and time conversions. The TIME conversion in
	 * getParamValues clears and resets its fields, so its state changes with each use.
	 */
	private Calendar calendar;

	/**
	 * Creates an instance of PhoenixPreparedStatement.
	 */
	PhoenixPreparedStatement(DriverConnection driverConnection) {
		this.driverConnection = driverConnection;
		// Stores whatever Calendar the connection returns; no copy is made here.
		this.calendar = driverConnection.getCalendar();

	}

	/**
	 * Close the statement, releasing all resources and references.
	 */
	@Override
	public void close() throws SQLException {
		// A second close returns at once.
		if (isClosed)
			return;
		// A failure while closing the cursor is held back so the references below are still
		// released before it is rethrown.
		SQLException chainedException = null;
		if (cursorId != 0) {
			try {
				closeCursor();
			} catch (SQLException e) {
				chainedException = e;
			}
		}
		batchResult = null;
		currentResult = null;
		driverConnection = null;
		columnTypes = null;
		columnNullable = null;
		previousColumnNames = null;
		lastResult = null;
		firstResult = null;
		paramResult = null;
		metaDataCache = null;
		resultValues = null;
		isClosed = true;
		if (chainedException != null)
			throw chainedException;
	}

	/**
	 * Close cursor in connection.
	 */
	void closeCursor() throws SQLException {
		// With no open cursor, nothing is sent to the server.
		if (cursorId != 0) {
			try {
				// When the connection is already closed, no close request is sent; the finally
				// block still forgets the cursor id.
				if (!driverConnection.isClosed) {
					try {
						driverConnection.coreConnection.execute(QueryResult.newCloseRequest(cursorId));
						// holder comes from the superclass and receives any warnings the
						// connection gathered during the request.
						driverConnection.addWarnings(holder);
					} catch (SqlException e) {
						// The id is cleared before converting the error, so a retry of close does
						// not resend the request.
						cursorId = 0L;
						throw driverConnection.toSqlException(e);
					}
				}
			} finally {
				// Runs on success, failure and the closed-connection path alike.
				cursorId = 0;
			}
		}
	}

	/**
	 * Returns the row id column name if the connection supports it.
	 */
	@Override
	public String getRowIdColumnName() {
		String rowIdName = null;
		// Any exception from the core connection is swallowed, and the result stays null.
		if (driverConnection.supportsRowId()) {
			try {
				rowIdName = driverConnection.coreConnection.getRowIdColumnName();
			} catch (Exception ignored) {
			}
		}
		return rowIdName;
	}

	/**
	 * Fills the parameter meta data.
	 */
	@Override
	public void fillParameterInfo(RowBuffer rb) throws SQLException {

		// Requires a prior prepare, because columnTypes, columnNullable and resultSetMeta are all
		// filled by executeSql; columns are passed to the row buffer 0-based.
		int colCount = columnTypes.length;

		for (int column = 0; column < colCount; column++) {
			ColumnTypeInfo columnInfo = new ColumnTypeInfo();
			Collator collator = columnTypes[column];
			int jdbcType = collator.getJdbcType();
			columnInfo.typeName = collator.getTypeName();
			columnInfo.setSqlType(jdbcType);
			columnInfo.nullable = columnNullable[column];
			columnInfo.mode = this.resultSetMeta.parameterModes[column];
			columnInfo.precision = collator.getJDBCPrecision();
			columnInfo.scale = collator.getJDBCScale();
			columnInfo.className = collator.getClassName();
			columnInfo.signed = collator.isSigned();
			// fix TypeName if induced from native type
			{
				int nativeType = collator.getNativeTypeId();
				// A native type id of -1 means none; any other id replaces the collator's type
				// name with the connection's native name.
				if (nativeType != -1) {
					columnInfo.typeName = driverConnection.getNativeTypeName(nativeType);
				}
			}
			rb.setColumnInfo(column, columnInfo);
		}
	}

	/**
	 * Fills the column meta data info.
	 */
	@Override
	public ColumnList describeColumns(ColumnList cachedColumnList) throws SQLException {
		// Before any execution, or without a cached list, a fresh list is built from columnInfos.
		// Otherwise the cached list is kept and only its VARCHAR columns get precision and display
		// size from the current result.
		if (this.executionState == 0 || cachedColumnList == null) {
			ColumnList cl = new ColumnList();
			for (ValueBase columnInfo : columnInfos)
				cl.addColumn(columnInfo);
			return cl;
		}
		// fix possibly unsufficient precisions of this result set against a
		// known compatible result set
		ResultMetaData resultMetaData = getCurrentResult().metaData;
		int columnCount = cachedColumnList.getCount(1);
		for (int column = 0; column < columnCount; column++) {
			// The cached list is 1-based while the result's columnTypes array is 0-based, hence
			// column + 1.
			ColumnInfo columnInfo = cachedColumnList.getColumn(column + 1);
			if (columnInfo.sqlType != java.sql.Types.VARCHAR)
				continue;
			Collator collator = resultMetaData.columnTypes[column];
			columnInfo.precision = collator.getJDBCPrecision();
			// radix receives the display size here, the same as in buildColumnInfos.
			columnInfo.radix = collator.getDisplaySize();
		}
		return cachedColumnList;
	}


	private QueryResult getCurrentResult() {
		return currentResult;
	}

	private ValueBase[] buildColumnInfos(ResultMetaData resultMetaData) throws SQLException {

		// Builds one descriptor per result column, taking type data from the collator and naming
		// data from the column entry at the same index.
		int length = resultMetaData.getColumnCount();
		ValueBase[] columnInfos = new ValueBase[length];

		// Asks the JDBC metadata once per build; when catalogs are not supported, every descriptor
		// gets an empty catalog.
		boolean useCatalog = driverConnection.connection.getMetaData().supportsCatalogsInTableDefinitions();
		for (int i = 0; i < length; i++) {
			Collator collator = resultMetaData.columnTypes[i];
			ValueBase columnInfo = new ValueBase(collator.getJdbcType());
			columnInfo.label = resultMetaData.columnLabels[i];
			columnInfo.name = resultMetaData.columns[i].getName();
			columnInfo.remarks = resultMetaData.columns[i].getSchemaName();

			if (useCatalog)
				columnInfo.catalog = resultMetaData.columns[i].getCatalogName();
			else
				columnInfo.catalog = "";
			columnInfo.tableName = resultMetaData.columns[i].getTableName();
			// Type name order: an explicit typeNames entry wins, then the connection's native type
			// name, then the collator's own name.
			if (resultMetaData.typeNames[i] == null) {
				int nativeType = collator.getNativeTypeId();
				if (nativeType != -1) {
					columnInfo.typeName = driverConnection.getNativeTypeName(nativeType);
				} else {
					columnInfo.typeName = collator.getTypeName();
				}
			} else {
				columnInfo.typeName = resultMetaData.typeNames[i];
			}
			columnInfo.definitelyWritable = resultMetaData.columns[i].isReadOnly();
			// writable is always the opposite of definitelyWritable for these descriptors.
			columnInfo.writable = !columnInfo.definitelyWritable;
			columnInfo.autoIncrement = resultMetaData.columns[i].isAutoIncrement();
			columnInfo.nullable = resultMetaData.columns[i].getNullability();
			columnInfo.radix = collator.getDisplaySize();
			columnInfo.precision = collator.getJDBCPrecision();
			columnInfo.scale = collator.getJDBCScale();
			columnInfo.signed = collator.isSigned();
			// Columns without a collation are reported as not case sensitive.
			columnInfo.caseSensitive = collator.hasCollation() ? collator.getCollation().isCaseSensitive() : false;
			// Searchable columns get 4, all others 1.
			columnInfo.parameterMode = resultMetaData.columns[i].isSearchable() ? 4 : 1;

			// The SQL type picks both a type code and a value wrapper. The wrapper is also stored
			// as valueSetter below, so each wrapper must be a TypedValue or the cast fails.
			switch (columnInfo.sqlType) {
			case java.sql.Types.NCHAR:
			case java.sql.Types.NVARCHAR:
			case java.sql.Types.LONGVARCHAR:
			case java.sql.Types.CHAR:
			case java.sql.Types.VARCHAR:
				columnInfo.typeCode = 51;
				columnInfo.valueWrapper = new ByteValue(driverConnection.connection);
				break;

			case -11:
			case java.sql.Types.LONGVARBINARY:
			case java.sql.Types.VARBINARY:
			case java.sql.Types.BINARY:
				columnInfo.typeCode = 57;
				columnInfo.valueWrapper = new BinaryValue(driverConnection.connection);
				break;

			case java.sql.Types.BIT:
				columnInfo.typeCode = 61;
				columnInfo.valueWrapper = new BooleanValue(driverConnection.connection);
				break;

			case java.sql.Types.TINYINT:
			case java.sql.Types.INTEGER:
			case java.sql.Types.SMALLINT:
				columnInfo.typeCode = 52;
				columnInfo.valueWrapper = new IntegerValue(driverConnection.connection);
				break;

			case java.sql.Types.BIGINT:
				columnInfo.typeCode = 56;
				columnInfo.valueWrapper = new LongValue(driverConnection.connection);
				break;

			case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL:
				columnInfo.typeCode = 55;
				columnInfo.valueWrapper = new VarcharValue(driverConnection.connection);
				break;

			case java.sql.Types.FLOAT:
			case java.sql.Types.REAL:
			case java.sql.Types.DOUBLE:
				columnInfo.typeCode = 53;
				// The wrapper receives the exact SQL type, since FLOAT, REAL and DOUBLE share this
				// branch.
				columnInfo.valueWrapper = new FloatValue(driverConnection.connection, columnInfo.sqlType);
				break;

			case java.sql.Types.BOOLEAN:
				columnInfo.typeCode = 54;
				columnInfo.valueWrapper = new CharValue(driverConnection.connection);
				break;

			case java.sql.Types.DATE:
				columnInfo.typeCode = 58;
				columnInfo.valueWrapper = new DateTypeValue(driverConnection.connection);
				break;

			case java.sql.Types.TIME:
			case 94:
			case java.sql.Types.TIME_WITH_TIMEZONE:
				columnInfo.typeCode = 59;
				// The column scale is passed through to the time wrapper; the timestamp branch
				// below does the same.
				columnInfo.valueWrapper = new TimeValue(driverConnection.connection, columnInfo.scale);
				break;

			case java.sql.Types.TIMESTAMP:
			case 95:
			case java.sql.Types.TIMESTAMP_WITH_TIMEZONE:
				columnInfo.typeCode = 60;
				columnInfo.valueWrapper = new TimestampValue(driverConnection.connection, columnInfo.scale);
				break;

			default:
				// Any SQL type not listed makes the whole build fail with error 6033.
				throw driverConnection.exceptions.create(6033);
			}
			columnInfo.valueSetter = (TypedValue) columnInfo.valueWrapper;

			columnInfos[i] = columnInfo;
		}
		return columnInfos;
	}

	/**
	 * Prepares the current SQL text.
	 */
	@Override
	public void prepare() throws SQLException {
		// Prepares the SQL text held in cursorState; see executeSql.
		executeSql(cursorState.getSql());
	}

	/**
	 * Prepares the statement on the server and reads its meta data.
	 */
	private void executeSql(String query) throws SQLException {
		// Cleared first so a failed prepare leaves no stale result behind.
		currentResult = null;
		int columnStatsPrecision = 0;
		int tableStatsPrecision = 0;
		int columnStatsSansSample = 0;
		QueryResult queryRequest = QueryResult.newPrepareRequest();

		// The generated-keys setting is sent as 1 for true and 2 for false; the other numeric
		// settings are sent as zero.
		queryRequest.setSqlRequest(query, maxRows, columnStatsPrecision, 0, tableStatsPrecision,
				columnStatsSansSample, autoGeneratedKeys ? 1 /* true */: 2 /* false */, null, null);
		try {
			currentResult = driverConnection.coreConnection.execute(queryRequest);
			driverConnection.addWarnings(holder);
			// The server can report failure as an ERROR result instead of throwing; both paths
			// become SQLException.
			if (currentResult.getType() == QueryResult.ERROR) {
				throw driverConnection.resultToSqlException(currentResult);
			}
		} catch (SqlException e) {
			throw driverConnection.toSqlException(e);
		}
		// Saved only after a successful prepare, so a failed prepare keeps the earlier cursor id.
		cursorId = currentResult.getStatementId();
		resultId = currentResult.getResultId();
		resultMeta = currentResult.metaData;
		// Without result metadata, columnInfos keeps its earlier value.
		if (resultMeta != null)
			columnInfos = buildColumnInfos(resultMeta);
		resultSetMeta = currentResult.parameterMetaData;
		// Named-parameter lookup is only enabled when the result reader is of kind 7 (CALL). Otherwise
		// columnNameFilter keeps whatever value it had before.
		if (currentResult.getResultReader() != null && currentResult.getResultReader().getKind() == 7) {
			this.loadColumnNames(this.resultSetMeta.columns);
		}
		// Parameter types and nullability come from the parameter metadata of the prepare
		// response, which this code reads without a null check.
		columnTypes = resultSetMeta.getTypes();
		columnNullable = this.resultSetMeta.nullability;
		updateFlags = currentResult.updateFlags;

		int colCount = resultSetMeta.getColumnCount();
		// The loop stops at the first special parameter type it finds.
		columnLengths = new long[colCount];
		for (int column = 0; column < colCount; column++) {
			if (this.columnTypes[column].isSpecialType()) {
				hasSpecialColumns = true;
				break;
			}
		}
	}

	private void loadColumnNames(ValueWriter[] columnInfo) {
		// A null array leaves columnNameFilter as it was. Names are copied in order, so each array
		// index is that parameter's position.
		if (columnInfo != null) {
			int length = columnInfo.length;
			this.columnNameFilter = new String[length];
			for (int i = 0; i < length; i++) {
				columnNameFilter[i] = columnInfo[i].getName();
			}
		}
	}

	/**
	 * Tells wherever a prepared statement supports batch or not.
	 */
	@Override
	public boolean supportsBatch() {
		return true;
	}

	/**
	 * Executes the batch of SQL statements in this PreparedStatement object.
	 *
	 * @throws BatchUpdateException
	 *             - if an entry of the batch failed
	 */
	@Override
	public void executeBatch() throws SQLException, BatchUpdateException {
		// resultType comes from setStatement; type 1 cannot be batched and is rejected with error
		// 6053.
		if (resultType == 1) {
			throw driverConnection.exceptions.create(6053);
		}
		// Without a bulk load spec the batch is empty. Counts start as SUCCESS_NO_INFO, so any row
		// the server gives no status for keeps that value.
		int n = bulkLoadSpec == null ? 0 : bulkLoadSpec.size();
		updateCounts = new int[n];
		for (int i = 0; i < n; i++) {
			updateCounts[i] = java.sql.Statement.SUCCESS_NO_INFO;
		}
		if (batchResult == null) { // First batch(es) goes here
			batchResult = QueryResult.newExecuteRequest(columnTypes, cursorId);
		}
		// Drops rows left from the previous call before this call's rows are added.
		batchResult.resetBatch();
		for (int i = 0; i < n; i++) {
			// Each bulk row is converted with the same per-parameter rules as a single execute.
			Object[] values = getParamValues(i);
			batchResult.addBatch(values);
		}
		batchResult.getParameterBatch().size();
		try {
			currentResult = driverConnection.coreConnection.execute(batchResult);
		} catch (SqlException e) {
			throw driverConnection.toSqlException(e);
		} finally {
			// Runs whether or not the request throws; clearing the parameter rows keeps the reused
			// request from resending them next time.
			collectBatchErrors();
			batchResult.getParameterBatch().clear();
		}
		// A failure of the whole request becomes one SQLException before any per-row status is
		// read.
		if (currentResult.isError()) {
			throw driverConnection.resultToSqlException(currentResult);
		}
		ParameterBatch batch = currentResult.getParameterBatch();
		int[] status = new int[batch.size()];
		int errors = 0;
		for (int i = 0; i < status.length; i++) {
			// Each returned row carries its status in the first column. Example: statuses 1,
			// EXECUTE_FAILED, 1 give errors = 1 and updateCounts {1, EXECUTE_FAILED, 1}.
			status[i] = (Integer) batch.nextRow()[0];
			// Statuses beyond the number of bound rows are counted but not copied into
			// updateCounts.
			if (i < updateCounts.length) {
				updateCounts[i] = status[i];
			}
			if (status[i] == java.sql.Statement.EXECUTE_FAILED)
				errors++;
		}
		if (errors > 0) {
			if (batchError == null) {
				// Rows failed, but no ERROR result explains them, so only the status array is
				// reported.
				throw new BatchUpdateException(status);
			}
			// Explode batch errors
			ArrayList<QueryResult> rl = new ArrayList<QueryResult>();
			rl.add(batchError);
			QueryResult r = batchError;
			while (r.peekNext() != null) {
				r = r.getNext();
				rl.add(r);
			}
			errors = rl.size();
			SQLException next = null;
			// Walks the list from last to first. With errors E1, E2, E3, E3 becomes next, E2
			// chains to E3, and the thrown BatchUpdateException for E1 chains to E2.
			for (;;) {
				r = rl.get(--errors);
				if (errors == 0) {
					String m = r.getMessage();
					// The first error's text is wrapped with message 6001, the same message used
					// for warnings in collectBatchErrors.
					m = driverConnection.exceptions.getMessages().getMessage(6001, new String[] { m }, true);
					String s = r.getSqlState();
					int c = r.getErrorCode();
					BatchUpdateException bue = new BatchUpdateException(m, s, c, updateCounts);
					if (next != null) {
						bue.setNextException(next);
					}
					throw bue;
				} else {
					SQLException se = driverConnection.resultToSqlException(r);
					if (next != null) {
						se.setNextException(next);
					}
					next = se; // Collect first as next
				}
			}
		}
		// Even when no row reported failure, an ERROR result still ends the batch with an
		// exception that carries the error's cause.
		if (batchError != null) {
			String m = batchError.getMessage();
			m = driverConnection.exceptions.getMessages().getMessage(6001, new String[] { m }, true);
			String s = batchError.getSqlState();
			int c = batchError.getErrorCode();
			BatchUpdateException bue = new BatchUpdateException(m, s, c, updateCounts,
					batchError.getCause());
			throw bue;
		}
	}

	/**
	 * runs over result list and processes errors/warnings
	 */
	void collectBatchErrors() throws SQLException {
		// Check for error(s)/warning(s) and handle them
		paramResult = null;
		// Both are reset first, so results from an earlier execution never carry over.
		batchError = null;
		if (currentResult == null)
			return;
		QueryResult r = currentResult;
		// currentResult itself is skipped; only results linked after it are examined.
		while (r.peekNext() != null) {
			r = r.getNext();
			// WARNING results become statement warnings, ERROR results are chained onto
			// batchError, the last GENERATED result becomes paramResult, and DATA results are
			// linked onto currentResult.
			if (r.getType() == QueryResult.WARNING) {
				String m = r.getMessage();
				String[] variables = { m };
				String s = r.getSqlState();
				int c = r.getErrorCode();
				// Move error into the java.sql.statement object
				holder.addWarning(6001, variables, s, c);
			} else if (r.getType() == QueryResult.ERROR) {
				if (batchError != null)
				{
					batchError.link(r);
				} else {
					// Write first batched result into the current
					batchError = r;
				}
			} else if (r.getType() == QueryResult.GENERATED) {
				paramResult = r;
			} else if (r.getType() == QueryResult.DATA) {
				// Link as warning
				currentResult.link(r);
			}
		}
	}

	/**
	 * Indicates an array with information about the success of the commands in a batch
	 * operation.
	 */
	@Override
	public int[] getUpdateCounts() {
		return updateCounts;
	}

	@Override
	public void setStatement(SqlStatement text) throws SQLException {
		super.setStatement(text);
		// Streaming is used only for type 1 statements when the connection fetch size is nonzero,
		// and never for a table alias starting with INFORMATION_SCHEMA.
		this.resultType = text.getType();
		if ((resultType == 1)
				&& (driverConnection.getFetchSize() != 0)) {
			String name = text.getTableAlias();
			streamingFlag = 1;
			if (name != null && name.startsWith("INFORMATION_SCHEMA"))
				streamingFlag = 0;
		} else {
			streamingFlag = 0;
		}
	}

	/**
	 * Executes the statement.
	 */
	@Override
	public void execute() throws SQLException {
		// A prepared statement sends the converted values of bulk row 0 for its cursor. An
		// unprepared one sends the SQL text directly, with no parameter values.
		currentResult = null;
		int fetchSize = this.driverConnection.getFetchSize();
		QueryResult queryRequest;
		int consistencyModel = 0;
		int consistencyLevel = 0;
		if (cursorId != 0) { // All subsequent calls
			queryRequest = QueryResult.newExecuteRequest(columnTypes, cursorId);
			queryRequest.setParamsRequest(
				getParamValues(0),
				maxRows, fetchSize, updateFlags, consistencyModel);
		} else {
			queryRequest = QueryResult.newDirectRequest();
			queryRequest.setSqlRequest(cursorState.getSql(), maxRows,
					fetchSize, 0, consistencyModel, consistencyLevel, autoGeneratedKeys ?
					1 /* true */: 2 /* false */, null, null);
		}
		queryRequest.streamingFlag = streamingFlag;
		try {
			currentResult = driverConnection.coreConnection.execute(queryRequest);
		} catch (SqlException e) {
			throw driverConnection.toSqlException(e);
		} finally {
			// Runs even if the request throws, so warnings, errors and generated results are
			// always collected.
			collectBatchErrors();
		}
		// Mode 2 marks a failed response.
		if (currentResult.mode == 2) {
			throw driverConnection.resultToSqlException(currentResult);
		}
		// For mode 43, generated keys are first written back into the bound parameters, then
		// currentResult moves to the next chained result, if any.
		if (currentResult.mode == 43) {
			applyGeneratedKeys();
			QueryResult r = currentResult.peekNext(); // Next result
			if (r != null) {
				currentResult = r;
				this.resultMeta = currentResult.metaData;
				// Descriptors are rebuilt only for a prepared statement whose next result has rows
				// and metadata.
				if (currentResult.hasResultSet() && resultMeta != null && cursorId != 0) {
					columnInfos = buildColumnInfos(resultMeta);
				}
			}
		}
		if (currentResult.hasResultSet()) {
			this.resultState = 2;
			// An unprepared statement never ran buildColumnInfos in executeSql, so the descriptors
			// come from this result's own metadata.
			if (cursorId == 0) {
				columnInfos = buildColumnInfos(currentResult.metaData);
			}
		} else {
			this.resultState = 3;
		}
	}

	/**
	 * copies values into result
	 *
	 * @throws SQLException
	 *             throws exception in case of illegal types
	 */
	private Object[] getParamValues(int tupleIndex) throws SQLException {
		// Move values array.
		int len = columnTypes.length;
		// Slots that are unset or null leave null entries in the array, which is sized to the
		// parameter count rather than to the bound slots.
		Object[] values = new Object[len];
		RowBuffer br = (RowBuffer) bulkLoadSpec.getRow(tupleIndex);
		for (int index = 0; index < len; index++) {
			// Parameter slots are 1-based, while value positions are 0-based.
			ParameterSlot prm = br.getParameter(index + 1);
			if (prm == null || prm.isNull())
				continue;
			int i = index;
			/*
			 * Support named parameters
			 */
			String pname = prm.name;
			// Named parameters are placed by name. Example: a name of "id" is upper-cased to "ID";
			// if that sits at index 2 of columnNameFilter, the value goes to values[2]. No match
			// raises error 9992.
			if (pname != null && pname.length() > 0 && columnNameFilter != null && columnNameFilter.length > 0) {
				i = -1;
				for (int j = 0; j < columnNameFilter.length; j++) {
					if (pname.toUpperCase().equals(columnNameFilter[j])) {
						i = j;
						break;
					}
				}
				if (i == -1) {
					throw driverConnection.toSqlException((SqlException) ErrorFactory2.newException(9992, new Object[] { pname })); // Invalid index
				}
			}
			Object value;
			// The conversion follows the target parameter's declared type, not the type of the
			// bound value.
			switch (columnTypes[i].typeCode) {
			case java.sql.Types.BIT:
			case 14:
			case 15: {
				// A Boolean object is sent as a boolean; any other value is sent as its bytes.
				if (prm.getObject() instanceof Boolean) {
					value = prm.getBoolean(driverConnection.exceptions);
					break;
				}
				byte[] bytes = prm.getBytes(Integer.MAX_VALUE,
						driverConnection.exceptions);
				value = new BinaryBytes(bytes, true);
				break;
			}

			// All three small integer types are sent as int.
			case java.sql.Types.TINYINT: // Parameter data is sent as INT.
			case java.sql.Types.INTEGER:
			case java.sql.Types.SMALLINT:
				value = NumberFactory.fromInt(prm.getInt(driverConnection.exceptions));
				break;

			case java.sql.Types.LONGVARBINARY:
			case 60:
			case 61: {
				byte[] bytes = prm
						.getBytes(Integer.MAX_VALUE, driverConnection.exceptions);
				value = new BinaryBytes(bytes, true);
				break;
			}

			case java.sql.Types.LONGVARCHAR:
			case java.sql.Types.CHAR:
			case java.sql.Types.VARCHAR: {
				String v;
				// A slot of type 18 holds a character stream, which is read in full as one string.
				if (prm.getType() == 18) {
					v = ((CharacterStreamData) prm.getData()).readString(
							Integer.MAX_VALUE, driverConnection.exceptions, Boolean.valueOf(false));
				} else {
					v = prm.getString(Integer.MAX_VALUE, driverConnection.exceptions);
				}
				value = ValueEncoder.getString(v);
				break;
			}

			case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL:
				value = ValueEncoder.fromDecimal(prm.getBigDecimal(driverConnection.exceptions));
				break;

			case java.sql.Types.FLOAT: // Parameter data is sent as DOUBLE.
			case java.sql.Types.REAL:
			case java.sql.Types.DOUBLE:
				// The double is sent as its raw IEEE bit pattern.
				value = ValueEncoder.fromDoubleBits(Double.doubleToLongBits(prm.getDouble(driverConnection.exceptions)));
				break;

			case java.sql.Types.BOOLEAN:
				value = ValueEncoder.fromBoolean(prm.getBoolean(driverConnection.exceptions));
				break;

			case 25:
				value = NumberFactory.fromLong(prm.getLong(driverConnection.exceptions));
				break;

			case java.sql.Types.DATE: {
				BaseData data = prm.getData();
				int type = data.getType();
				// Type 11 is shifted into the calendar's zone and split into seconds and
				// nanoseconds. Example: 1500 ms at offset 0 gives 1 second and 500000000 ns. A
				// negative remainder is raised into the range 0 to 999999999.
				if (type == 11) {
					long millis = data.getDate().getTime();
					long localMillis = millis + calendar.getTimeZone().getOffset(millis);
					int nanos = (int) (localMillis % 1000L) * 1000000;
					if (nanos < 0) {
						nanos += 1000000000;
					}
					value = new LongIntPair(localMillis / 1000L, nanos, 0);
					break;
				}
				if (type == 13) {
					value = TimeUtil.toDate(prm.getDateTime(driverConnection.exceptions).getMillis(), calendar);
					break;
				}
				// Type 10 is treated as date text and parsed by SqlFormatter; a parse failure
				// becomes SQLException.
				if (type == 10) {
					try {
						long parsed = SqlFormatter.parseDate(data.getString(-1, driverConnection.exceptions));
						value = new LongIntPair(parsed);
						break;
					} catch (SqlException e) {
						throw driverConnection.toSqlException(e);
					}
				}
				// Any other type is read as a timestamp in the calendar and sent as whole seconds.
				long millis = prm.getTimestampInCalendar(calendar, driverConnection.exceptions).getTime();
				value = new LongIntPair(millis / 1000L, 0, 0);
				break;
			}

			case java.sql.Types.TIME: {
				BaseData data = prm.getData();
				int type;
				long millis;
				int nanos;
				// TIME is sent as seconds since midnight plus nanoseconds. Example: 13:05:09 gives
				// 13*3600 + 5*60 + 9 = 47109.
				if ((type = data.getType()) == 12) {
					millis = data.getTime().getTime();
					nanos = (int) (millis % 1000L * 1000000L);
				} else if (!prm.isNull() && type == 13) {
					// For type 13, only the hour, minute and second of the calendar's zone are
					// kept. clear resets the date fields before the time is rebuilt, and
					// nanoseconds come from the value itself.
					DateTimeValue ts = data.getDateTimeValue();
					calendar.setTimeInMillis(ts.getMillis());
					int hours = calendar.get(Calendar.HOUR_OF_DAY);
					int minutes = calendar.get(Calendar.MINUTE);
					int seconds = calendar.get(Calendar.SECOND);
					calendar.clear();
					calendar.set(Calendar.HOUR_OF_DAY, hours);
					calendar.set(Calendar.MINUTE, minutes);
					calendar.set(Calendar.SECOND, seconds);
					millis = calendar.getTimeInMillis();
					nanos = ts.getNanos();
				} else {
					millis = prm.getTime(driverConnection.exceptions)
							.getTime();
					nanos = (int) (millis % 1000L * 1000000L);
				}
				calendar.setTimeInMillis(millis);
				int h = calendar.get(Calendar.HOUR_OF_DAY);
				int m = calendar.get(Calendar.MINUTE);
				int s = calendar.get(Calendar.SECOND);
				value = new IntPair(h * 3600 + m * 60 + s,
						nanos, 0);
				break;
			}

			case java.sql.Types.TIMESTAMP:
			case 95: {
				BaseData data = prm.getData();
				// Time and date values are sent as whole seconds with no nanoseconds, plus the
				// zone offset in seconds at that instant.
				if (data.getType() == 12) {
					long millis = data.getTime().getTime();
					int offset = calendar.getTimeZone().getOffset(millis);
					value = new LongIntPair(millis / 1000L, 0, offset / 1000);
					break;
				}
				if (data.getType() == 11) {
					long millis = data.getDate().getTime();
					int offset = calendar.getTimeZone().getOffset(millis);
					value = new LongIntPair(millis / 1000L, 0, offset / 1000);
					break;
				}
				DateTimeValue ts = prm.getDateTime(driverConnection.exceptions);
				long millis = ts.getMillis();
				int nanos = ts.getNanos();
				int offset = calendar.getTimeZone().getOffset(millis) / 1000;
				long seconds = millis / 1000L;
				// round towards negative infinity for times before the epoch
				if (seconds < 0L && millis % 1000L != 0L) {
					seconds -= 1L;
				}
				value = new LongIntPair(seconds, nanos, offset);
				break;
			}

			default:
				// Types without a rule are sent as the bound object unchanged.
				value = prm.getObject();
				break;
			}
			values[i] = value;
		}
		return values;
	}

	@Override
	public void fillResultSet(AbstractResultSet result) throws SQLException {
		((ResultSetCursor) result).bindResult(currentResult,
				this.currentResult.metaData, this.columnInfos);
	}

	/**
	 * Factory method for the resultset
	 */
	@Override
	public AbstractResultSet createResultSet() throws SQLException {
		// Binds the same current result, metadata and descriptors that fillResultSet uses.
		ResultSetCursor rc = new ResultSetCursor(driverConnection.connection);
		rc.bindResult(currentResult, this.currentResult.metaData,
				this.columnInfos);
		return rc;
	}

	/**
	 * Gives the type of the current result and resets it.
	 */
	@Override
	public int nextResultType() throws SQLException {
		int type = this.resultState;
		// Each read resets the state, so a second call without a new execution returns 1.
		this.resultState = 1;
		return type;
	}

	/**
	 * Retrieves the current result as an update count.
	 */
	@Override
	public int getUpdateCount() throws SQLException {
		// Returns -1 when there is no result or the result carries rows; otherwise the server's
		// update count.
		if (currentResult == null)
			return -1;
		if (currentResult.hasResultSet())
			return -1;
		return currentResult.getUpdateCount();

	}

	/**
	 * Builds and caches the column list of the parameter result.
	 */
	@Override
	public ColumnList getParamResultMetaData() throws SQLException {
		// Built once from the paramResult present at the first call. Later generated results do
		// not refresh it while the cache is set.
		if (metaDataCache == null && this.paramResult != null) {
			ValueBase[] item = buildColumnInfos(paramResult.metaData);
			ColumnList cl = new ColumnList();
			for (ValueBase columnInfo : item)
				cl.addColumn(columnInfo);
			metaDataCache = cl;
		}
		return metaDataCache;
	}

	/**
	 * Returns the rows of the parameter result, or null if there are none.
	 */
	@Override
	public AbstractResultSet getParamResultSet() throws SQLException {
		// Only generated-key requests with a GENERATED result yield rows. Each value is wrapped
		// through the connection's createData with the default type descriptor.
		if (autoGeneratedKeys && this.paramResult != null) {
			int colCount = paramResult.metaData.getColumnCount();
			ParameterBatch batch = this.paramResult.rows;
			resultValues = new BaseData[batch.size()][colCount];
			int i = 0;
			while (batch.next()) {
				Object[] values = batch.currentRow();
				for (int j = 0; j < colCount; j++) {
					Object val = values[j];
					resultValues[i][j] = driverConnection.createData(val, DefaultTypeDescriptor.DEFAULT);
				}
				i++;
			}
			return new DataArrayResultSet(resultValues);
		} else
			return null;
	}

	/** For lazy meta data creation */
	private boolean columnNamesChanged(String[] names) {
		// Two nulls count as unchanged, and exactly one null as changed. Otherwise the lengths and
		// then each entry are compared with equals.
		if (this.previousColumnNames == null && names == null) {
			return false;
		} else if (this.previousColumnNames == null && names != null) {
			return true;
		} else if (this.previousColumnNames != null && names == null) {
			return true;
		}
		// both are not null
		if (this.previousColumnNames.length != names.length) {
			return true;
		}
		for (int i = 0, size = this.previousColumnNames.length; i < size; i++) {
			if (!this.previousColumnNames[i].equals(names[i])) {
				return true;
			}
		}
		return false;
	}

	/** Applies the generated key values returned by the backend to the bound parameters. */
	@Override
	public void applyGeneratedKeys() throws SQLException {
		if (currentResult == null)
			return;
		// Only mode 43 responses carry keys, and an empty or missing key row changes nothing.
		if (currentResult.mode == 43) {
			Object[] keys = currentResult.getGeneratedKeys() == null ? null : currentResult.getGeneratedKeys().getRow();
			int n = keys == null ? 0 : keys.length;
			if (n <= 0)
				return;
			if (bulkLoadSpec != null) {
				// Keys are written into bulk row 0, placed by position or, for named parameters,
				// by the same upper-cased name lookup used in getParamValues.
				RowBuffer br = (RowBuffer) bulkLoadSpec.getRow(0);
				for (int i = 0; i < n; i++) {
					int index = i; // Data columns table indexes
					ParameterSlot prm = br.getSlot(i + 1, 1);
					if (prm == null)
						continue;
					String pname = prm.name;
					if (pname != null && pname.length() > 0 && columnNameFilter != null && columnNameFilter.length > 0) {
						index = -1;
						for (int j = 0; j < columnNameFilter.length; j++) {
							if (pname.toUpperCase().equals(columnNameFilter[j])) {
								index = j;
								break;
							}
						}
						if (index == -1) {
							throw driverConnection.toSqlException((SqlException) ErrorFactory2.newException(9992, new Object[] { pname })); // Invalid index
						}
					}
					// A null key stores a null of the slot's own SQL type.
					if (keys[index] == null) {
						prm.setValue(prm.sqlType, (Object) null);
						continue;
					}
					// The key object is cast by the slot's SQL type, so a key whose Java type does
					// not match that cast throws ClassCastException.
					switch (prm.sqlType) {
					case java.sql.Types.NVARCHAR:
					case java.sql.Types.ROWID:
					case java.sql.Types.LONGVARCHAR:
					case java.sql.Types.CHAR:
					case java.sql.Types.VARCHAR:
						prm.setString((String) keys[index]);
						break;
					case java.sql.Types.BIT:
					case java.sql.Types.LONGVARBINARY:
					case 14:
					case 15:
					case 60:
					case 61:
						Object obj = keys[index];
						if (obj instanceof BinaryBytes) {
							prm.setBytes(((BinaryBytes) obj).getBytes());
						} else {
							prm.setBytes((byte[]) obj);
						}
						break;
					case java.sql.Types.TINYINT:
						prm.setByte(((Integer) keys[index]).byteValue());
						break;
					case java.sql.Types.BIGINT:
					case 25:
						prm.setLong(((Long) keys[index]).longValue());
						break;
					case java.sql.Types.NUMERIC:
					case java.sql.Types.DECIMAL:
						prm.setBigDecimal((BigDecimal) keys[index]);
						break;
					case java.sql.Types.SMALLINT:
						prm.setShort(((Integer) keys[index]).shortValue());
						break;
					case java.sql.Types.FLOAT:
						prm.setFloat(((Double) keys[index]).floatValue());
						break;
					case java.sql.Types.REAL:
					case java.sql.Types.DOUBLE:
						prm.setDouble(((Double) keys[index]).doubleValue());
						break;
					case java.sql.Types.BOOLEAN:
						prm.setBoolean(((Boolean) keys[index]).booleanValue());
						break;
					case java.sql.Types.DATE:
						// Seconds and nanoseconds become milliseconds. Example: 86400 s and
						// 250000000 ns give 86400250 ms. With negative seconds and nonzero nanos,
						// 1000 is subtracted: -2 s and 500000000 ns give -2500 ms. The zone offset
						// at that instant is then subtracted.
						LongIntPair date = (LongIntPair) keys[index];
						long millis = date.getSeconds();
						millis *= 1000;
						int nanos = date.getNanos() / 1000000;
						if (millis >= 0) {
							millis += nanos;
						} else if (nanos > 0) {
							millis += (nanos - 1000);
						}
						int offset = calendar.getTimeZone().getOffset(millis);// compensate it for DST
						prm.setValue(11, new Date(millis - offset));
						break;
					case java.sql.Types.TIME:
					case 94:
						// Same millisecond and offset steps as DATE, applied to a
						// seconds-and-nanos time value.
						IntPair time = (IntPair) keys[index];
						millis = time.getSeconds();
						millis *= 1000;
						nanos = time.getNanos() / 1000000;
						if (millis >= 0) {
							millis += nanos;
						} else if (nanos > 0) {
							millis += (nanos - 1000);
						}
						offset = calendar.getTimeZone().getOffset(millis); // compensate it for DST
						prm.setValue(12, new Time(millis - offset));
						break;
					case java.sql.Types.TIMESTAMP:
					case 95:
						LongIntPair ts = (LongIntPair) keys[index];
						millis = ts.getSeconds();
						millis *= 1000;
						// Unlike DATE and TIME, the timestamp keeps its full nanoseconds and no
						// zone offset is applied.
						Timestamp t = new Timestamp(millis);
						t.setNanos(ts.getNanos());
						prm.setValue(13, t);
						break;
					default:
						prm.setValue(prm.sqlType, keys[index]);
						break;
					}
				}
			}
		}
	}

	/** Returns the connection's bulk loader */
	@Override
	public BulkLoader getBulkLoader() {
		// A new reader is requested from the connection on each call.
		return driverConnection.createRowReader();
	}
}
