/*
 * Implements a passthrough session over a JDBC Connection held in a protected field that this
 * class never assigns, except to clear it on close. SQL text is prepared or executed directly on
 * that connection, and each DatabaseMetaData call is copied into an in-memory row store.
 * prepareNativeDQML creates the PreparedStatement on a PassthruStatement and records a parameter
 * count by lexing the text. executeNativeDQML then binds the session's dynamic arguments,
 * executes, and either returns an update-count result or leaves the open ResultSet on the
 * statement with only its columns described. Batches reuse the same prepared statement, and JDBC
 * errors are turned into errors built by ErrorFactory.
 */
package com.welrovo.jdbc.mongodb.phoenix.api;

import com.welrovo.jdbc.mongodb.base.BaseDatabaseMetaData;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ExecutionContext;
import com.welrovo.jdbc.mongodb.phoenix.api.io.PassthruStatement;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.sql.NativeStatementInput;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.phoenix.sql.ValueWriter;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.ParameterBatch;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.util.annotation.ChangeLog;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 原生JDBC语句执行会话的抽象实现.
 * 
 */
public abstract class AbstractNativeStatement extends AbstractPhoenixSession {
	/**
	 * Every delegating method below dereferences this without a null check, so it has to be set
	 * before any of them runs.
	 */
	protected Connection connection;
	// when false, columns 4 to 6 of procedure metadata are filled with placeholders
	protected boolean procedureColumnsHidden = true;

	protected AbstractNativeStatement(AbstractPhoenixDriver driver, ExecutionContext context, ConfigOptions options,
			ConfigOptions queryOptions, MetaDatabase db) {
		super(driver, context, options, queryOptions, db);
	}

	@Override
	public void close() {
		// A null connection makes close do nothing, so a second call after a successful close has
		// no effect; if close throws, the field keeps its value.
		if (connection != null) {
			try {
				connection.close();
				connection = null;
			}
			catch (SQLException e) {
				throw ErrorFactory.fromSqlException(e);
			}
		}
	}

	/**
	 * No query tree is turned into native text here; commands reach the database only as
	 * passthrough text.
	 */
	@Override
	public String getNativeCommandText(com.welrovo.jdbc.mongodb.phoenix.api.query.Query q) throws ConversionException {
		return null;
	}

	@Override
	public com.welrovo.jdbc.mongodb.phoenix.api.io.NativeStatement getPassthruStatement(String text) {
		return new PassthruStatement(text);
	}

	/**
	 * Each metadata method below forwards to the connection's DatabaseMetaData and copies the rows
	 * eagerly through readResultSet; the second argument picks the column layout from
	 * BaseDatabaseMetaData.columnDefs.
	 */
	@Override
	public com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult getCatalogsNative() throws SQLException {
		return readResultSet(connection.getMetaData().getCatalogs(), 8);
	}

	@Override
	public com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult getSchemasNative(String catalog, String schemaPattern)
			throws SQLException {
		return readResultSet(connection.getMetaData().getSchemas(catalog, schemaPattern), 15);
	}

	@Override
	public com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult getTabletypesNative() throws SQLException {
		return readResultSet(connection.getMetaData().getTableTypes(), 4);
	}

	@Override
	public com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult getTypeInfoNative() throws SQLException {
		return readResultSet(connection.getMetaData().getTypeInfo(), 3);
	}

	@Override
	public com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult getTablesNative(String catalog, String schemaPattern,
			String tableNamePattern, String[] types) throws SQLException {
		return readResultSet(connection.getMetaData().getTables(catalog, schemaPattern, tableNamePattern, types), 1);
	}

	@Override
	public com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult getColumnsNative(String catalog, String schemaPattern,
			String tableNamePattern, String columnNamePattern) throws SQLException {
		return readResultSet(connection.getMetaData().getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern), 2);
	}

	@Override
	public com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult getColumnPrivilegesNative(String catalog, String schema, String table,
			String columnNamePattern) throws SQLException {
		return readResultSet(connection.getMetaData().getColumnPrivileges(catalog, schema, table, columnNamePattern), 9);
	}

	@Override
	public com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult getTablePrivilegesNative(String catalog, String schemaPattern,
			String tableNamePattern) throws SQLException {
		return readResultSet(connection.getMetaData().getTablePrivileges(catalog, schemaPattern, tableNamePattern), 16);
	}

	@Override
	public com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult getPrimaryKeysNative(String catalog, String schema, String table)
			throws SQLException {
		return readResultSet(connection.getMetaData().getPrimaryKeys(catalog, schema, table), 14);
	}

	@Override
	public com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult getIndexInfoNative(String catalog, String schema, String table,
			boolean unique, boolean approximate) throws SQLException {
		return readResultSet(connection.getMetaData().getIndexInfo(catalog, schema, table, unique, approximate), 13);
	}

	@Override
	public com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult getImportedKeysNative(String catalog, String schema, String table)
			throws SQLException {
		return readResultSet(connection.getMetaData().getImportedKeys(catalog, schema, table), 12);
	}

	@Override
	public com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult getExportedKeysNative(String catalog, String schema, String table)
			throws SQLException {
		return readResultSet(connection.getMetaData().getExportedKeys(catalog, schema, table), 11);
	}

	@Override
	public com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult getCrossReferenceNative(String primaryCatalog, String primarySchema,
			String primaryTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		return readResultSet(connection.getMetaData().getCrossReference(primaryCatalog, primarySchema, primaryTable, foreignCatalog,
				foreignSchema, foreignTable), 10);
	}

	@Override
	public com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult getFunctionsNative(String catalog, String schemaPattern,
			String functionNamePattern) throws SQLException {
		return readResultSet(connection.getMetaData().getFunctions(catalog, schemaPattern, functionNamePattern), 23);
	}

	@Override
	public com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult getFunctionColumnsNative(String catalog, String schemaPattern,
			String functionNamePattern, String columnNamePattern) throws SQLException {
		return readResultSet(connection.getMetaData().getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern), 24);
	}

	@Override
	public com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult getProceduresNative(String catalog, String schemaPattern,
			String procedureNamePattern) throws SQLException {
		// Layout 5 is the only one that readResultSet and describeColumns treat specially,
		// depending on procedureColumnsHidden.
		return readResultSet(connection.getMetaData().getProcedures(catalog, schemaPattern, procedureNamePattern), 5);
	}

	@Override
	public com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult getProcedureColumnsNative(String catalog, String schemaPattern,
			String procedureNamePattern, String columnNamePattern) throws SQLException {
		return readResultSet(connection.getMetaData().getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern),
				6);
	}

	@Override
	public com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult getBestRowIdentifierNative(String catalog, String schema, String table,
			int scope, boolean nullable) throws SQLException {
		// getMetaData sits outside the try below, so its failure still propagates.
		ResultSet set = null;
		DatabaseMetaData metaData = connection.getMetaData();

		// Only the getBestRowIdentifier call is guarded: if the driver rejects it, an empty result
		// is returned instead of an error.
		try {
			set = metaData.getBestRowIdentifier(catalog, schema, table, scope, nullable);
		}
		catch (SQLException e) {
			return com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult.EMPTY;
		}
		return readResultSet(set, 7);
	}

	@Override
	public com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult getVersionColumnsNative(String catalog, String schema, String table)
			throws SQLException {
		return readResultSet(connection.getMetaData().getVersionColumns(catalog, schema, table), 18);
	}

	/**
	 * Copies a metadata result set into a row store, laid out as the given metadata result type.
	 */
	private com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult readResultSet(ResultSet rs, int sysType) throws SQLException {
		// Rows are copied into a RowStore before returning, so the returned result holds no
		// reference to the JDBC cursor.
		com.welrovo.jdbc.mongodb.phoenix.sql.navigator.BaseNavigator batch = new com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowStore();
		com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult ret = com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult.ofRows(batch);
		ResultSetMetaData sqlMeta = rs.getMetaData();
		ret.metaData = describeColumns(sqlMeta, sysType);

		// The loop is driven by the layout width, not by the driver's column count; for example,
		// if the driver returns 5 columns for an 8-column layout, inport becomes 8 and all eight
		// output slots are filled.
		int inport = sqlMeta.getColumnCount();
		int outport = ret.metaData.getColumnCount();

		if (inport != outport) {
			inport = outport;
		}

		while (rs.next()) {
			Object[] data = new Object[outport];
			// i counts source columns (0-based, read as i+1) and j counts output slots; i advances
			// only when a source value is consumed. With an 8-slot procedure layout and
			// placeholders shown, source columns 1-3 fill slots 0-2, slots 3-5 get the coerced -1,
			// and source columns 4 and 5 land in slots 6 and 7.
			for (int i = 0, j = 0; j < inport; j++) {
				if (sysType == 5 && !procedureColumnsHidden && j > 2 && j < 6) {
					// patch null type value
					data[j] = PassthruStatement.coerce(-1, com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator.INTEGER);
				}
				else {
					// The value comes from source column i and is coerced with the type recorded
					// for output slot j.
					data[j] = PassthruStatement.coerce(rs.getObject(i + 1), ret.metaData.types[j]);
					i++;
				}
			}
			batch.addRow(data);
		}
		// Closed only after every row has been copied.
		rs.close();

		return ret;
	}

	/**
	 * Maps the result set metadata to the column layout of the given metadata result type.
	 * 
	 * @throws SQLException
	 */
	protected com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData describeColumns(ResultSetMetaData meta, int sysType) throws SQLException {
		com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData ret = null;
		// The output column count comes from the fixed layout for sysType, not from the driver's
		// metadata.
		BaseDatabaseMetaData.ColumnDefinition[] fields = BaseDatabaseMetaData.columnDefs(sysType);
		int count = fields.length;
		ret = com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData.create(count);

		// i walks output columns and j source columns, both 1-based; in the procedure case with
		// placeholders shown, j-- cancels the j++ below for output columns 4-6, so source column 4
		// describes output column 7. In every other case j equals i.
		for (int i = 1, j = 1; i <= count; i++) {
			if (sysType == 5 && !procedureColumnsHidden && i > 3 && i < 7) {
				// Placeholder columns take catalog, schema and table from source column i-1, and
				// their name and label from the layout definition; they are typed INTEGER to match
				// the values readResultSet coerces into those slots.
				ret.columns[i - 1] = new ValueWriter(meta.getCatalogName(i - 1), meta.getSchemaName(i - 1), meta.getTableName(i - 1),
						fields[i - 1].getName());
				ret.labels[i - 1] = fields[i - 1].getName();
				ret.types[i - 1] = com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator.INTEGER;
				j--;
			}
			else {
				ret.columns[i - 1] = new ValueWriter(meta.getCatalogName(j), meta.getSchemaName(j), meta.getTableName(j), meta.getColumnName(j));
				ret.labels[i - 1] = meta.getColumnLabel(j);
				// The JDBC type code goes through mapSqlType, which subclasses can override, and
				// is then combined with the driver's precision and scale.
				ret.types[i - 1] = com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator.of(
						mapSqlType(meta.getColumnType(j), meta.getPrecision(j)), meta.getPrecision(j), meta.getScale(j));
			}
			j++;
		}
		return ret;
	}

	@Override
	@ChangeLog(date = "2021-04-05", author = "jdoe", issue = "89:passthru-sql")
	public com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult executeNativeDQML(Session session,
			com.welrovo.jdbc.mongodb.phoenix.api.io.NativeStatement statement, String command) {
		// Any NativeStatement that is not a PassthruStatement, such as one from
		// getPassthruStatement, fails here with ClassCastException.
		PassthruStatement nativeStatement = (PassthruStatement) statement;
		com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult result = new com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult(34);
		boolean b = false;
		ResultSet rs = null;
		try {
			// A prepared statement left by prepareNativeDQML takes this path; otherwise the raw
			// command text runs on a new Statement.
			if (nativeStatement.preparedStatement != null) {

				// Arguments are bound only when prepareNativeDQML counted placeholders,
				// positionally: element i goes to parameter i+1, for every element of the array.
				if (nativeStatement.getParamCount() != 0) {
					Object[] params = session == null ? null : session.state.dynamicArguments;
					for (int i = 0; i < params.length; i++) {
						nativeStatement.preparedStatement.setObject(i + 1, params[i]);
					}
				}
				b = nativeStatement.preparedStatement.execute();
				rs = nativeStatement.preparedStatement.getResultSet();
				// A positive update count takes precedence over any result set already fetched.
				// Without a result set the update count is returned as well, including zero.
				if (rs == null || nativeStatement.preparedStatement.getUpdateCount() > 0) {
					return updateCountResult(nativeStatement.preparedStatement.getUpdateCount());
				}
			}
			else {
			
				// A new Statement is created on each call; a false return from execute means the
				// first result is not a result set, so the update count is read at once.
				Statement auxStatement = connection.createStatement();
				b = auxStatement.execute(command);
				if (!b) {
					return updateCountResult(auxStatement.getUpdateCount());
				}
				rs = auxStatement.getResultSet();
			}

			// Rows are not read here: the open ResultSet is kept on the PassthruStatement, and the
			// returned result carries only mode 3 and the column description.
			result.mode = 3;
			ResultSetMetaData meta = rs.getMetaData();
			result.metaData = describeResultColumns(meta);
			nativeStatement.resultSet = rs;
		}
		catch (SQLException e) {

			// translateError always throws in this class, so this assignment only takes effect
			// when a subclass override returns a result.
			result = translateError(e);
		}
		return result;
	}

	/**
	 * Rebuilds the error from the message, SQL state and vendor code of the SQLException.
	 */
	protected com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult translateError(SQLException e) {
		throw ErrorFactory.build(e.getMessage(), e.getSQLState(), e.getErrorCode());
	}

	/**
	 * Maps a JDBC update count to the shared or newly built result objects used for statements
	 * that return no rows.
	 */
	private com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult updateCountResult(long updateCount) {
		com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult result = null;
		// Zero, and negative counts such as the -1 JDBC reports when no count is available, add
		// the NO_ROWS_AFFECTED warning and return EMPTY.
		if (updateCount <= 0L) {
			this.addWarning(SqlException.NO_ROWS_AFFECTED);
			result = com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult.EMPTY;
		}
		else if (updateCount == 1L) {
			result = com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult.SINGLE_UPDATE;
		}
		else {
			// Counts beyond int range are clamped; for example, 5000000000 becomes 2147483647.
			result = new com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult(1, (int) Math.min(updateCount, Integer.MAX_VALUE));
		}
		// Every update-count result is given zero result columns.
		result.metaData = com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData.create(0);
		return result;
	}

	/**
	 * Describes the columns of a query result set.
	 * 
	 * @param meta
	 * @return
	 * @throws SQLException
	 */
	private com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData describeResultColumns(ResultSetMetaData meta) throws SQLException {
		com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData ret = null;
		int columnCount = meta.getColumnCount();
		ret = com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData.create(columnCount);
		// Unlike describeColumns, this follows the driver's own column count one to one, so j
		// always equals i.
		for (int i = 1, j = 1; i <= columnCount; i++) {
			ret.columns[i - 1] = new ValueWriter(meta.getCatalogName(j), meta.getSchemaName(j), meta.getTableName(j), meta.getColumnName(j));
			ret.labels[i - 1] = meta.getColumnLabel(j);
			ret.types[i - 1] = com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator.of(mapSqlType(meta.getColumnType(j), meta.getPrecision(j)),
					meta.getPrecision(j), meta.getScale(j));

			// Only columnNullable counts as nullable; columnNullableUnknown is recorded as not
			// nullable.
			ret.columns[i - 1].setNullable(meta.isNullable(j) == ResultSetMetaData.columnNullable);
			ret.columns[i - 1].setSearchable(meta.isSearchable(j));
			ret.comments[i - 1] = getColumnComment(meta, j);
			j++;
		}
		return ret;
	}

	/**
	 * Hook for a per-column comment; returning null here leaves every comment unset unless a
	 * subclass overrides it.
	 */
	public String getColumnComment(ResultSetMetaData meta, int columnIndex) throws SQLException {
		return null;
	}

	/*
	 * Counts the parameter placeholder tokens in the command text.
	 */
	protected static int countParameters(String command) {

		// Null or empty text has no parameters and skips the lexer.
		if (command == null || command.isEmpty()) {
			return 0;
		}
		int count = 0;
		// The text is tokenized locally with NativeStatementInput; the driver is not consulted.
		NativeStatementInput parser = new NativeStatementInput();

		parser.reset(command);
		parser.nextToken();

		// 872 marks the end of input, 818 a parameter placeholder
		int token = parser.currentToken().getType();
		// The loop stops only at the end-of-input token, so each token is examined once; text with
		// two placeholder tokens yields 2.
		while (token != 872) {
			if (token == 818) {
				count++;
			}
			parser.nextToken();
			token = parser.currentToken().getType();
		}

		return count;
	}

	@Override
	public com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult prepareNativeDQML(Session session,
			com.welrovo.jdbc.mongodb.phoenix.api.io.NativeStatement statement, String command) {
		PassthruStatement nativeStatement = (PassthruStatement) statement;
		com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult result = com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult.ofRows(new com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowStore());
		try {
			// The prepared statement is stored on the PassthruStatement, where executeNativeDQML
			// and executeNativeParameterBatch look for it.
			nativeStatement.preparedStatement = connection.prepareStatement(command);
			result.mode = 3;
			ResultSetMetaData meta = nativeStatement.preparedStatement.getMetaData();
			// A driver may return null metadata before execution; an empty column description is
			// used then.
			result.metaData = (meta != null ? describeResultColumns(meta) : com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData.EMPTY);

			// executeNativeDQML and executeNativeParameterBatch test this stored count to decide
			// whether to bind parameters at all.
			int count = countParameters(command);
			nativeStatement.setParamCount(count);
			ParameterMetaData pmeta = nativeStatement.preparedStatement.getParameterMetaData();
			// Parameter types are described only for a positive count and non-null driver
			// metadata; the lexer's count, not the driver's, sets how many parameters are read.
			result.parameterMetaData = (count > 0 && pmeta != null ? describeParameters(pmeta, count) : com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData.EMPTY_PARAMETERS);
		}
		catch (SQLException e) {
			result = translateError(e);
		}
		return result;
	}

	/**
	 * Only the types are filled, from mapSqlType, without precision or scale.
	 */
	private com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData describeParameters(ParameterMetaData pmeta, int count) throws SQLException {
		com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData ret = com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData.createForParameters(count);
		for (int i = 1; i <= count; i++) {
			ret.types[i - 1] = com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator.ofType(mapSqlType(pmeta.getParameterType(i), pmeta.getPrecision(i)));
		}
		return ret;
	}

	@Override
	public void setAutoCommit(boolean auto) {
		try {
			connection.setAutoCommit(auto);
		}
		catch (SQLException e) {
			// These transaction methods declare no checked exceptions, so each SQLException is
			// rethrown as the unchecked error built by ErrorFactory.
			throw ErrorFactory.fromSqlException(e);
		}
	}

	@Override
	public void rollback() {
		try {
			connection.rollback();
		}
		catch (SQLException e) {
			throw ErrorFactory.fromSqlException(e);
		}
	}

	@Override
	public void commit() {
		try {
			connection.commit();
		}
		catch (SQLException e) {
			throw ErrorFactory.fromSqlException(e);
		}
	}

	@Override
	public boolean canExecuteParameterBatch(com.welrovo.jdbc.mongodb.phoenix.api.io.NativeStatement statement) {
		// Every statement is reported as batchable; executeNativeParameterBatch still returns null
		// when no prepared statement exists.
		return true;
	}

	@Override
	@ChangeLog(author = "jdoe", date = "2021-05-05", issue = "89:passthru-sql")
	public com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult executeNativeParameterBatch(Session session,
			com.welrovo.jdbc.mongodb.phoenix.api.io.NativeStatement statement, ParameterBatch batch) {
		PassthruStatement nativeStatement = (PassthruStatement) statement;
		com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult result = null;
		try {
			// Without a prepared statement nothing runs, and null is returned instead of a result.
			if (nativeStatement.preparedStatement == null) {
				return null;
			}
			// With a parameter count of zero, the batch rows are not consumed and executeBatch is
			// still called.
			if (nativeStatement.getParamCount() != 0) {
				while (batch.hasNext()) {
					Object[] params = batch.nextRow();
					// Each row is bound positionally and queued with addBatch; executeBatchResult
					// sends all queued rows together.
					for (int i = 0; i < params.length; i++) {
						nativeStatement.preparedStatement.setObject(i + 1, params[i]);
					}
					nativeStatement.preparedStatement.addBatch();
				}
			}
			result = executeBatchResult(nativeStatement);
		}
		catch (SQLException e) {
			// This does not go through translateError, so a subclass override of it has no effect
			// here.
			throw ErrorFactory.build(e.getMessage(), e.getSQLState(), e.getErrorCode());
		}
		return result;
	}

	@ChangeLog(author = "jdoe", date = "2024-07-01", issue = "89:passthru-sql")
	private com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult executeBatchResult(PassthruStatement nativeStatement) throws SQLException {
		int[] updateCounts = null;
		com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult last = null;
		try {
			updateCounts = nativeStatement.preparedStatement.executeBatch();
		}
		catch (BatchUpdateException e) {
			updateCounts = e.getUpdateCounts();
			last = com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult.ofError(ErrorFactory.fromSqlException(e));
		}

		return com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult.ofBatch(updateCounts, null, last);
	}

	/**
	 * Precision is ignored here, and only the JDBC type code selects the DataType; overrides
	 * receive it as well.
	 */
	public int mapSqlType(int sqlType, int precision) {
		return DataType.fromSqlType(sqlType);
	}

	@Override
	public com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult initializeNonResultSetDBMetaDataForPassthru() {
		// Builds a one-row result whose single value is an AbstractPassthruStatement bound to the
		// connection's DatabaseMetaData; the column description stays EMPTY even though the row
		// holds one value.
		com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult ret = null;
		try {
			AbstractPassthruStatement stmt = new AbstractPassthruStatement();
			stmt.bindMetaData(connection.getMetaData());
			Object[] temp = new Object[] { stmt };
			com.welrovo.jdbc.mongodb.phoenix.sql.navigator.BaseNavigator batch = new com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowStore();
			batch.addRow(temp);
			ret = com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult.ofRows(batch);
			ret.metaData = com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData.EMPTY;
		}
		catch (SQLException e) {
			// A failure to get the metadata is returned as an error result, not thrown.
			ret = com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult.ofError(e);
		}
		return ret;
	}

}
