package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import com.welrovo.jdbc.mongodb.util.UtilDebug;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.Executor;

/**
 * The JDBC connection of the driver. The work with the server is done by the protocol handler
 * of the driver (implConnection, named "DriverName"ImplConnection); this class holds the
 * connection's settings, opens the handler (with the licence check before it), and makes
 * statements, LOBs and metadata.
 * <p>
 * The handler is reached under several field names (protocol, impl, session, settings,
 * protocolHandler, valueFactory, dataFactory, typeFactory, connectionSupport) that the other
 * classes use; they are all set from implConnection when the connection opens.
 */
public class BaseConnection implements Connection, com.welrovo.jdbc.extensions.ExtConnection {
	private static String footprint = "$Revision$";

	public BaseExceptions exceptions;
	public AbstractProtocolHandler implConnection;
	public String driverName;
	/** Driver name used to find the driver's licence class ("Mongodb"...). */
	public String driverType;

	public AbstractProtocolHandler protocol;
	public AbstractProtocolHandler impl;
	public AbstractProtocolHandler session;
	public AbstractProtocolHandler settings;
	public AbstractProtocolHandler protocolHandler;
	public AbstractProtocolHandler valueFactory;
	public AbstractProtocolHandler dataFactory;
	public AbstractProtocolHandler typeFactory;
	public AbstractProtocolHandler connectionSupport;
	public AbstractProtocolHandler driverConnection;
	public AbstractProtocolHandler propertyHandler;

	/** Name of the connection property with the number of connect retries. */
	public static final String CONNECTION_RETRY_COUNT_KEY = "ConnectionRetryCount";

	public BaseConnectionProperties connectProperties;
	public BaseConnectionProperties properties;
	public BaseConnectionProperties connectionOptions;
	public UtilDebug debug;
	public ErrorLogger warnings = new ErrorLogger();

	/** Statements open on this connection. */
	public List<Statement> openStatements = Collections.synchronizedList(new ArrayList<Statement>());
	/** Statements to replay after a failover, by cache key; used when failoverMode is not 0. */
	public Map<Object, Statement> failoverStatements = Collections.synchronizedMap(new HashMap<Object, Statement>());
	/** 0 no failover, 1 connect failover, 2 extended failover with replay. */
	public int failoverMode;

	public boolean autoCommitFlag = true;
	public boolean readOnly;
	/**
	 * The connection stays closed until open finishes, so checkOpen refuses calls on a connection
	 * not yet opened.
	 */
	public boolean closed = true;
	public int queryTimeout;
	public int socketTimeout;
	public int longDataCacheSize = 2048;
	public boolean closeStatementsOnGc;
	public boolean collectOnly;
	public boolean sessionFlag;
	public int compatibilityFlags;
	public boolean compatibilityMode;
	public boolean preserveResultSets;
	public int checksumMode = 3;
	public int resultFlags;
	public int resultMode = 1;
	public boolean streamingAllowed = true;
	public int convertMode;
	public int identifierCaseMode;
	public int clientInfoMode;
	public PreparedStatementHints savedHints;
	public int savedMaxRows;
	public int queryMode;
	public int mode = 3;
	public boolean cached;
	public int disposedValueMode = 1;
	public boolean useStandardDoubleFormat;
	public Calendar gregorianCalendar = new GregorianCalendar();
	/** Calendar date and time values are formatted with. */
	public Calendar dateTimeFormat = new GregorianCalendar();
	public int transactionIsolation = Connection.TRANSACTION_READ_COMMITTED;
	public int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
	public Map<String, Class<?>> typeMap = new HashMap<String, Class<?>>();
	public Properties clientInfo = new Properties();
	public String schema;

	// licence state, set by ConnectionUtils and LicenseChecker
	public boolean cpuCheckEnabled;
	public boolean evalLicense;
	public boolean applicationKeyLicense;
	public boolean licenseTermCheck;
	public long licenseTermExpiration;

	private BaseDatabaseMetaData metaData;
	/** Prepared and callable statements kept for reuse (MaxPooledStatements above 0), else null. */
	private StatementCache statementCache;

	public BaseConnection() {
	}

	/** Points every handler alias at the handler. */
	public void attach(AbstractProtocolHandler handler) {
		implConnection = handler;
		protocol = handler;
		impl = handler;
		session = handler;
		settings = handler;
		protocolHandler = handler;
		valueFactory = handler;
		dataFactory = handler;
		typeFactory = handler;
		connectionSupport = handler;
		driverConnection = handler;
		propertyHandler = handler;
	}

	/**
	 * Opens the connection: checks the licence, prepares the protocol handler with the
	 * properties and connects it, within LOGINTIMEOUT seconds when that is set.
	 */
	public void open(BaseConnectionProperties props, BaseExceptions handler, UtilDebug debugger) throws SQLException {
		this.exceptions = handler;
		this.connectProperties = props;
		this.properties = props;
		this.connectionOptions = props;
		this.debug = debugger;
		// The handler and warnings get their exception factory before any step below can fail.
		handler.setConnection(this);
		warnings.setExceptions(handler);
		if (implConnection == null) {
			// The handler must be set before open; its absence is reported with the expected class
			// name.
			throw handler.createArgs(6003, new String[] { driverName + "ImplConnection" });
		}
		attach(implConnection);
		if (driverType == null) {
			driverType = driverName;
		}
		// Property names are upper case here; blank or non-numeric values fall back to the default
		// given.
		queryTimeout = intProperty(props, "QUERYTIMEOUT", 0);
		longDataCacheSize = intProperty(props, "LONGDATACACHESIZE", longDataCacheSize);
		int maxPooledStatements = intProperty(props, "MAXPOOLEDSTATEMENTS", 0);
		// Statements are pooled only for a positive MaxPooledStatements; otherwise statementCache
		// stays null.
		if (maxPooledStatements > 0) {
			statementCache = new StatementCache(maxPooledStatements);
		}
		implConnection.initialize(this, props, warnings, handler, debugger);

		// The licence is checked after the handler is prepared and before the connect below.
		if (ConnectionUtils.checkLicense(this)) {
			new LicenseChecker(this).checkLicense();
		}

		int loginTimeout = intProperty(props, "LOGINTIMEOUT", 0);
		// LOGINTIMEOUT is in seconds and ConnectThread bounds the connect by it. With 0 or no
		// value, the connect runs on this thread without a limit.
		if (loginTimeout > 0) {
			new ConnectThread().connect(this, loginTimeout, ConnectThread.MODE_DEFAULT, handler);
		} else {
			connect();
		}
		// Seconds to milliseconds: 30 becomes 30000, the unit getNetworkTimeout reports.
		socketTimeout = implConnection.getSocketTimeoutSeconds() * 1000;
		autoCommitFlag = implConnection.autoCommit;
		// This is cleared only after a successful connect, so a failed open leaves the connection
		// closed.
		closed = false;
	}

	private static int intProperty(BaseConnectionProperties props, String name, int def) {
		String v = props.getSafeProperty(name);
		// With "abc" or "  ", the default is returned.
		if (v == null || v.trim().length() == 0) {
			return def;
		}
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Connects the protocol handler to the server. */
	public void connect() throws SQLException {
		implConnection.open();
	}

	/** Drops a connect that did not finish in time. */
	public void abort() {
		try {
			if (implConnection != null) {
				// The handler is marked closed before the close.
				implConnection.markClosed();
				implConnection.close();
			}
		} catch (SQLException e) {
			// the connect failed or timed out already
		}
		closed = true;
	}

	/** Properties of the spy logger, from "key=value;key=value" text. */
	public static Properties parseOptions(String options) {
		Properties props = new Properties();
		if (options == null) {
			return props;
		}
		StringTokenizer st = new StringTokenizer(options, ";");
		while (st.hasMoreTokens()) {
			String item = st.nextToken().trim();
			int eq = item.indexOf('=');
			// An item without a key, such as "=x", is kept whole as a key with an empty value.
			// "a=b; c" gives a=b and c="".
			if (eq > 0) {
				props.setProperty(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
			} else if (item.length() > 0) {
				props.setProperty(item, "");
			}
		}
		return props;
	}

	/** Same as open. */
	public void initialize(BaseConnectionProperties props, BaseExceptions handler, UtilDebug debugger)
			throws SQLException {
		open(props, handler, debugger);
	}

	// ---- accessors used by the other classes ----

	/** Same as getExceptions. */
	public BaseExceptions getExceptionFactory() {
		return exceptions;
	}

	/** Calendar of the session's time zone. */
	public Calendar getSessionCalendar() {
		return gregorianCalendar;
	}

	public BaseExceptions getExceptions() {
		return exceptions;
	}

	public BaseExceptions defaultExceptions() {
		return exceptions != null ? exceptions : new BaseExceptions();
	}

	public ErrorLogger getWarningManager() {
		return warnings;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getDriverVersion() {
		Package p = getClass().getPackage();
		String v = p == null ? null : p.getImplementationVersion();
		// "V (BUILD)", the form the broker reads from the version text; the build id comes from
		// the driver's properties file, "????" where it is missing.
		String build = "????";
		try {
			build = new com.welrovo.jdbc.mongodb.util.PropertiesLoader(implConnection.getClass(),
					driverName.toLowerCase() + ".properties").loadProperties().getProperty("buildid", build);
		} catch (Exception e) {
		}
		// Without a manifest version or build id, this gives "1.0 (????)".
		return (v == null ? "1.0" : v) + " (" + build + ")";
	}

	public int getDatabaseType() {
		return implConnection == null ? 0 : implConnection.getDatabaseType();
	}

	public BaseConnectionProperties getConnectionProperties() {
		return connectProperties;
	}

	/** The connection properties, as the util classes take them. */
	public Properties getUtilContext() {
		return connectProperties;
	}

	public BaseDriverPropertyInfos getPropertyInfos() {
		BaseDriverPropertyInfos infos = new BaseDriverPropertyInfos();
		if (implConnection != null) {
			implConnection.fillDriverProperties(infos);
		}
		return infos;
	}

	public int getLongDataCacheSize() {
		return longDataCacheSize;
	}

	public int getTimeoutSeconds() {
		return implConnection == null ? 0 : implConnection.getSocketTimeoutSeconds();
	}

	public boolean getAutoCommitFlag() {
		return autoCommitFlag;
	}

	public boolean setSessionFlag(boolean flag) {
		boolean old = sessionFlag;
		sessionFlag = flag;
		return old;
	}

	public boolean isBatchSupported() {
		return implConnection != null && implConnection.supportsBatchQueries();
	}

	/** Converter of the connection's character set. */
	public CharsetConverter getCodec() throws SQLException {
		try {
			return CharsetConverter.getConverter(getEncoding(), connectProperties);
		} catch (com.welrovo.jdbc.mongodb.util.DataException e) {
			throw exceptions.translate(e);
		}
	}

	public String getEncoding() throws SQLException {
		String cs = implConnection == null ? null : implConnection.getDefaultCharset();
		return cs == null ? "UTF-8" : cs;
	}

	/** 0 local time, 2 timestamps kept in UTC. */
	public int getTimeMode() {
		return 0;
	}

	public int getDateDefaultMode() {
		return 0;
	}

	/**
	 * How the server stores identifiers, as QualifiedName reads them: {lower case, lower case
	 * quoted, upper case, upper case quoted}; all false when the metadata cannot be read.
	 */
	public boolean[] getIdentifierCaseSettings() {
		try {
			DatabaseMetaData md = getMetaData();
			return new boolean[] { md.storesLowerCaseIdentifiers(), md.storesLowerCaseQuotedIdentifiers(),
					md.storesUpperCaseIdentifiers(), md.storesUpperCaseQuotedIdentifiers() };
		} catch (SQLException e) {
			// Four false values, one per setting.
			return new boolean[4];
		}
	}

	/**
	 * The long data cache size a statement asks for: -1 (no limit) or more; any other value keeps
	 * the current size.
	 */
	public int adjustLongDataCacheSize(int size, int current) {
		// -1 and above are taken, so 0 is accepted as asked; e.g. size -5 with current 2048 keeps
		// 2048.
		return size >= -1 ? size : current;
	}

	/**
	 * Names and descriptions of the columns at the given positions (from 1) of the table the
	 * INSERT or UPDATE statement writes, for generated keys asked for by index.
	 */
	public void mapGeneratedKeyIndexes(String sql, int[] indexes, String[] names, ColumnList meta)
			throws SQLException {
		ColumnList columns = describeTargetTable(sql);
		for (int i = 0; i < indexes.length; i++) {
			// Indexes are 1-based. One out of range fails the whole call, with names and meta
			// filled up to that point.
			if (indexes[i] < 1 || indexes[i] > columns.getCount(ColumnList.COUNT_TOTAL)) {
				throw exceptions.createArgs(6118, new String[] { "indexes" });
			}
			ColumnInfo column = columns.getColumn(indexes[i]);
			names[i] = column.name;
			meta.addColumn(column);
		}
	}

	/** Descriptions of the named columns of the table the INSERT or UPDATE statement writes. */
	public void describeGeneratedKeys(String sql, String[] names, ColumnList meta) throws SQLException {
		ColumnList columns = describeTargetTable(sql);
		for (int i = 0; i < names.length; i++) {
			int index = columns.findColumn(names[i]);
			// An index below 1 means the name is not a column of the table.
			if (index < 1) {
				throw exceptions.createArgs(6118, new String[] { "names" });
			}
			meta.addColumn(columns.getColumn(index));
		}
	}

	/** The columns of the table named after INTO or UPDATE in the statement. */
	private ColumnList describeTargetTable(String sql) throws SQLException {
		String table = null;
		// "(" is a delimiter, so "insert into t(a, b)" gives table "t". INTO and UPDATE match in
		// any case, and the first one found wins.
		StringTokenizer st = new StringTokenizer(sql, " \t\r\n(");
		String previous = "";
		while (table == null && st.hasMoreTokens()) {
			String token = st.nextToken();
			if ("into".equalsIgnoreCase(previous) || "update".equalsIgnoreCase(previous)) {
				table = token;
			}
			previous = token;
		}
		if (table == null) {
			throw exceptions.createArgs(6003, new String[] { "generated keys of this statement" });
		}
		Statement lookup = createStatement();
		try {
			// "where 0=1" returns no rows, only the columns of the table.
			ResultSet rs = lookup.executeQuery("select * from " + table + " where 0=1");
			// The columns are taken before the finally closes the lookup statement.
			return ((BaseResultSetMetaData) rs.getMetaData()).columns;
		} finally {
			lookup.close();
		}
	}

	public boolean isEvalLicense() {
		return evalLicense;
	}

	public long getLicenseTermExpiration() {
		return licenseTermExpiration;
	}

	/** The bulk load object of the handler for this connection (DDBulkLoadFactory asks for it). */
	public com.welrovo.jdbc.extensions.DDBulkLoad createBulkLoadObject() throws SQLException {
		checkOpen();
		return implConnection.createBulkLoadObject();
	}

	/** The java.sql.Types codes of the server's types, as getTypeInfo lists them. */
	public int[] getTypeCodes() throws SQLException {
		java.util.LinkedHashSet<Integer> codes = new java.util.LinkedHashSet<Integer>();
		ResultSet rs = getMetaData().getTypeInfo();
		try {
			while (rs.next()) {
				codes.add(rs.getInt("DATA_TYPE"));
			}
		} finally {
			rs.close();
		}
		int[] result = new int[codes.size()];
		int i = 0;
		for (Integer code : codes) {
			result[i++] = code;
		}
		return result;
	}

	public void setD2CClientTimeZone(String timeZone) throws SQLException {
		implConnection.setD2CClientTimeZone(timeZone);
	}

	public String getDelegationToken(String owner, String renewer) throws SQLException {
		return implConnection.getDelegationToken(owner, renewer);
	}

	public void cancelDelegationToken(String token) throws SQLException {
		implConnection.cancelDelegationToken(token);
	}

	public void renewDelegationToken(String token) throws SQLException {
		implConnection.renewDelegationToken(token);
	}

	/** Whether the key matches the application key of the configuration file. */
	public boolean unlock(String key) throws SQLException {
		return ConnectionUtils.unlock(key);
	}

	/**
	 * Ends the use of the connection by one handle of a pooled connection, which keeps the
	 * physical connection open: closes the statements left open, rolls back the open transaction
	 * and sets auto-commit and the warnings back for the next handle.
	 */
	public void finishClose() throws SQLException {
		checkOpen();
		Statement[] statements;
		synchronized (openStatements) {
			// Iterating a copy lets each close change openStatements without upsetting the loop.
			statements = openStatements.toArray(new Statement[0]);
		}
		for (Statement s : statements) {
			s.close();
		}
		openStatements.clear();
		// Manual mode is rolled back and auto-commit restored. The handler keeps its own flag, so
		// both are set.
		if (!autoCommitFlag) {
			rollback();
			autoCommitFlag = true;
			implConnection.autoCommit = true;
		}
		warnings.clear();
	}

	/** The handler's native SQL extension, which parses and rewrites statements; may be null. */
	public NativeExtension createParseCache() throws SQLException {
		return implConnection.getNativeExtension();
	}

	// ---- failure handling ----

	/** True for errors after which the connection cannot be used: SQL state class 08. */
	public boolean isFatalError(SQLException e) {
		String state = e.getSQLState();
		// Class 08 is the SQL standard's connection exception class, e.g. "08S01".
		return state != null && state.startsWith("08");
	}

	/** Same as isFatalError. */
	public boolean isFatal(SQLException e) {
		return isFatalError(e);
	}

	/** Whether a failover may follow the error. */
	public boolean isFailoverError(SQLException e) {
		// With failoverMode 0, no error leads to a failover.
		return failoverMode != 0 && isFatalError(e);
	}

	/** Whether the statement may be run again after the error. */
	public boolean canRetry(SQLException e) {
		return isFailoverError(e);
	}

	/** Reconnects after a connection failure so the statement can run again. */
	public void failover(BaseStatement statement) throws SQLException {
		reconnect(statement);
	}

	public void failover(BasePreparedStatement statement) throws SQLException {
		reconnect(statement);
	}

	public void reconnect(BaseStatement statement) throws SQLException {
		// With failover off, reconnecting is refused with SQL state 08S01.
		if (failoverMode == 0) {
			throw exceptions.createMessage(6106, "08S01");
		}
		try {
			// Errors of the broken session are ignored. An error of the new connect is thrown to
			// the caller.
			implConnection.close();
		} catch (SQLException ignored) {
			// the old session is broken
		}
		connect();
		closed = false;
	}

	/** Forgets a statement; null drops the statements left by a broken session. */
	public void clearStatement(Statement statement) {
		if (statement == null) {
			openStatements.clear();
		} else {
			openStatements.remove(statement);
		}
	}

	/** Marks the connection closed after the session failed. */
	public void markClosed(CloseCause cause) {
		closed = true;
		if (implConnection != null) {
			implConnection.markClosed();
		}
	}

	// ---- client info ----

	public void setClientApplicationName(String name) throws SQLException {
		// Null is stored as "", as in the setters below.
		clientInfo.setProperty("ApplicationName", name == null ? "" : name);
	}

	public void setClientUser(String name) throws SQLException {
		clientInfo.setProperty("ClientUser", name == null ? "" : name);
	}

	public void setClientHostName(String name) throws SQLException {
		clientInfo.setProperty("ClientHostName", name == null ? "" : name);
	}

	public void setClientAccountingInfo(String info) throws SQLException {
		clientInfo.setProperty("AccountingInfo", info == null ? "" : info);
	}

	public void setClientProgramID(String id) throws SQLException {
		clientInfo.setProperty("ProgramID", id == null ? "" : id);
	}

	// ---- java.sql.Connection ----

	protected void checkOpen() throws SQLException {
		if (closed) {
			throw exceptions.createMessage(6009, "08003");
		}
	}

	@Override
	public Statement createStatement() throws SQLException {
		return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability);
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return createStatement(resultSetType, resultSetConcurrency, holdability);
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		checkOpen();
		return new BaseStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		return prepareStatement(sql, resultSetType, resultSetConcurrency, holdability);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		checkOpen();
		// A pooled statement with the same SQL and result set settings is reused; otherwise a new
		// one is registered with the cache.
		if (statementCache != null) {
			PreparedStatement pooled = statementCache.getPreparedStatement(sql, resultSetType, resultSetConcurrency,
					resultSetHoldability, false, null);
			return pooled != null ? pooled : statementCache.createPrepared(new BasePreparedStatement(this, sql,
					resultSetType, resultSetConcurrency, resultSetHoldability, false, null, null));
		}
		return new BasePreparedStatement(this, sql, resultSetType, resultSetConcurrency, resultSetHoldability,
				false, null, null);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		// Statements that return generated keys are never taken from the pool.
		checkOpen();
		return new BasePreparedStatement(this, sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
				holdability, autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS, null, null);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		checkOpen();
		ColumnList columns = null;
		if (columnIndexes != null) {
			columns = new ColumnList();
			for (int index : columnIndexes) {
				ColumnInfo column = new ColumnInfo();
				// Only the column position is known here.
				column.ordinal = index;
				columns.addColumn(column);
			}
		}
		return new BasePreparedStatement(this, sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
				holdability, columnIndexes != null && columnIndexes.length > 0, columns, null);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		checkOpen();
		return new BasePreparedStatement(this, sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
				holdability, columnNames != null && columnNames.length > 0, null, columnNames);
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		return prepareCall(sql, resultSetType, resultSetConcurrency, holdability);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		checkOpen();
		if (statementCache != null) {
			CallableStatement pooled = statementCache.getCallableStatement(sql, resultSetType, resultSetConcurrency,
					resultSetHoldability);
			return pooled != null ? pooled : statementCache.createCallable(new CallableStatementImpl(this, sql,
					resultSetType, resultSetConcurrency, resultSetHoldability));
		}
		return new CallableStatementImpl(this, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public String nativeSQL(String sql) throws SQLException {
		checkOpen();
		return implConnection.translateNative(sql);
	}

	/**
	 * Switching auto-commit on commits the open transaction first. The handler starts
	 * (sendHandshake) or ends (flushPendingRequests) the manual transaction mode of its session.
	 */
	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		checkOpen();
		// When the mode does not change, nothing is committed or sent.
		if (autoCommit == autoCommitFlag) {
			return;
		}
		if (autoCommit) {
			// Turning auto-commit on commits the open transaction first, as JDBC requires.
			commit();
			implConnection.flushPendingRequests();
		} else {
			implConnection.sendHandshake();
		}
		// The flags change only after the handler calls succeed.
		autoCommitFlag = autoCommit;
		implConnection.autoCommit = autoCommit;
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		checkOpen();
		return autoCommitFlag;
	}

	/** The handler ends the session's transaction with a commit (readAuthentication). */
	@Override
	public void commit() throws SQLException {
		checkOpen();
		implConnection.readAuthentication();
	}

	/** The handler ends the session's transaction with a rollback (sendTerminate). */
	@Override
	public void rollback() throws SQLException {
		checkOpen();
		implConnection.sendTerminate();
	}

	@Override
	public void close() throws SQLException {
		if (closed) {
			return;
		}
		// The connection is closed first, so a second close returns at once, even when this one
		// throws.
		closed = true;
		SQLException first = null;
		if (statementCache != null) {
			// Pooled statements are dropped before the open statements are closed.
			statementCache.clear();
		}
		Statement[] statements;
		synchronized (openStatements) {
			statements = openStatements.toArray(new Statement[0]);
		}
		for (Statement s : statements) {
			try {
				s.close();
			} catch (SQLException e) {
				// Only the first error is thrown. The remaining statements and the handler are
				// still closed.
				if (first == null) {
					first = e;
				}
			}
		}
		openStatements.clear();
		try {
			if (implConnection != null) {
				implConnection.markClosed();
				implConnection.close();
			}
		} catch (SQLException e) {
			if (first == null) {
				first = e;
			}
		}
		if (first != null) {
			throw first;
		}
	}

	@Override
	public boolean isClosed() throws SQLException {
		return closed;
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		checkOpen();
		// The metadata is built once and kept for the life of the connection.
		if (metaData == null) {
			ColumnMap info = implConnection.createStatementBuilder();
			if (info == null) {
				info = new ColumnMap(this);
			} else if (info.connection == null) {
				// The handler's builder gets this connection when it has none.
				info.setConnection(this);
			}
			metaData = new BaseDatabaseMetaData(this, info);
		}
		return metaData;
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		checkOpen();
		this.readOnly = readOnly;
		implConnection.setReadOnly(readOnly);
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		checkOpen();
		return readOnly;
	}

	@Override
	public void setCatalog(String catalog) throws SQLException {
		checkOpen();
		implConnection.setCatalog(catalog);
	}

	@Override
	public String getCatalog() throws SQLException {
		checkOpen();
		return implConnection.getCatalog();
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		checkOpen();
		implConnection.setTransactionIsolation(level);
		transactionIsolation = level;
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		checkOpen();
		return implConnection.getTransactionIsolation();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		checkOpen();
		return warnings.getWarnings();
	}

	@Override
	public void clearWarnings() throws SQLException {
		checkOpen();
		warnings.clear();
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return typeMap;
	}

	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		// A null map becomes an empty one, so getTypeMap never returns null.
		typeMap = map == null ? new HashMap<String, Class<?>>() : map;
	}

	@Override
	public void setHoldability(int holdability) throws SQLException {
		checkOpen();
		implConnection.setCurrentHoldability(holdability);
		this.holdability = holdability;
	}

	@Override
	public int getHoldability() throws SQLException {
		checkOpen();
		// This reads the handler's holdability, not the field set by setHoldability.
		return implConnection.getCurrentHoldability();
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		throw exceptions.createArgs(6003, new String[] { "Connection.setSavepoint" });
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		throw exceptions.createArgs(6003, new String[] { "Connection.setSavepoint" });
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		throw exceptions.createArgs(6003, new String[] { "Connection.rollback(Savepoint)" });
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		throw exceptions.createArgs(6003, new String[] { "Connection.releaseSavepoint" });
	}

	@Override
	public Clob createClob() throws SQLException {
		checkOpen();
		return new ClobImpl(new SwappingClob(exceptions), this, exceptions);
	}

	@Override
	public Blob createBlob() throws SQLException {
		checkOpen();
		return new BaseBlob(new BufferedBlob(exceptions, new com.welrovo.jdbc.mongodb.util.PagedBuffer(2048)), this,
				exceptions);
	}

	@Override
	public NClob createNClob() throws SQLException {
		checkOpen();
		return new NClobProxy(new SwappingClob(exceptions), this, exceptions);
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		checkOpen();
		return new SQLXMLProxy(exceptions);
	}

	@Override
	public boolean isValid(int timeout) throws SQLException {
		if (timeout < 0) {
			// A negative timeout is refused, as JDBC isValid requires; 0 goes on to the handler.
			throw exceptions.createMessage(6010, "HY000");
		}
		return !closed && implConnection != null && implConnection.testConnection(timeout);
	}

	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		if (value == null) {
			// A null value removes the entry.
			clientInfo.remove(name);
		} else {
			clientInfo.setProperty(name, value);
		}
	}

	@Override
	public void setClientInfo(Properties props) throws SQLClientInfoException {
		// The given properties replace all existing entries; null leaves none.
		clientInfo.clear();
		if (props != null) {
			clientInfo.putAll(props);
		}
	}

	@Override
	public String getClientInfo(String name) throws SQLException {
		return clientInfo.getProperty(name);
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		// A copy, so changes by the caller do not reach the connection's info.
		Properties copy = new Properties();
		copy.putAll(clientInfo);
		return copy;
	}

	@Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		checkOpen();
		return implConnection.createArray(typeName, elements);
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		checkOpen();
		return implConnection.createStruct(typeName, attributes);
	}

	@Override
	public void setSchema(String schema) throws SQLException {
		checkOpen();
		implConnection.setSchema(schema);
		this.schema = schema;
	}

	@Override
	public String getSchema() throws SQLException {
		checkOpen();
		return implConnection.getSchema();
	}

	@Override
	public void abort(Executor executor) throws SQLException {
		abort();
	}

	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		checkOpen();
		try {
			implConnection.setNetworkTimeout(milliseconds);
		} catch (java.io.IOException e) {
			throw exceptions.translate(e);
		}
		// The field is kept in milliseconds and set only after the handler accepts the timeout.
		socketTimeout = milliseconds;
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		checkOpen();
		return socketTimeout;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this class and its interfaces unwrap; anything else is refused.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw exceptions.createArgs(6003, new String[] { "Connection.unwrap(" + iface.getName() + ")" });
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	// ---- com.welrovo.jdbc.extensions.ExtConnection ----

	@Override
	public String getClientApplicationName() {
		return clientInfo.getProperty("ApplicationName");
	}

	@Override
	public void setApplicationName(String value) throws SQLException {
		setClientApplicationName(value);
	}

	@Override
	public String getApplicationName() {
		return getClientApplicationName();
	}

	@Override
	public String getClientHostName() {
		return clientInfo.getProperty("ClientHostName");
	}

	@Override
	public String getClientUser() {
		return clientInfo.getProperty("ClientUser");
	}

	@Override
	public String getClientAccountingInfo() {
		return clientInfo.getProperty("AccountingInfo");
	}

	@Override
	public void setAccountingInfo(String value) throws SQLException {
		setClientAccountingInfo(value);
	}

	@Override
	public String getAccountingInfo() {
		return getClientAccountingInfo();
	}

	@Override
	public String getClientProgramID() {
		return clientInfo.getProperty("ProgramID");
	}

	@Override
	public void setProgramID(String value) throws SQLException {
		setClientProgramID(value);
	}

	@Override
	public String getProgramID() {
		return getClientProgramID();
	}

	/** Closes the connection without waiting for running statements. */
	@Override
	public void abortConnection() throws SQLException {
		abort();
	}

	@Override
	public String getCurrentUser() throws SQLException {
		checkOpen();
		return implConnection.getCurrentUser();
	}

	/** Switches the session to another user, given as "user" (the handler checks the rights). */
	@Override
	public void setCurrentUser(String user) throws SQLException {
		setCurrentUser(user, new Properties());
	}

	@Override
	public void setCurrentUser(String user, Properties properties) throws SQLException {
		checkOpen();
		if (!implConnection.supportsReauthentication()) {
			throw exceptions.createArgs(6003, new String[] { "ExtConnection.setCurrentUser" });
		}
		implConnection.setCurrentUser(user, properties == null ? new Properties() : properties);
	}

	@Override
	public void setCurrentUser(javax.security.auth.Subject user) throws SQLException {
		setCurrentUser(user, new Properties());
	}

	/** The user is the name of the subject's first principal. */
	@Override
	public void setCurrentUser(javax.security.auth.Subject user, Properties properties) throws SQLException {
		java.util.Iterator<java.security.Principal> it = user == null ? null : user.getPrincipals().iterator();
		// A null subject, or one without principals, passes a null user on.
		setCurrentUser(it != null && it.hasNext() ? it.next().getName() : null, properties);
	}

	@Override
	public void resetUser() throws SQLException {
		checkOpen();
		implConnection.resetUser();
	}

	@Override
	public boolean supportsReauthentication() throws SQLException {
		checkOpen();
		return implConnection.supportsReauthentication();
	}

	/** The monitor of the connection's statement pool; null when MaxPooledStatements is 0. */
	@Override
	public com.welrovo.jdbc.extensions.ExtStatementPoolMonitor getStatementPoolMonitor() throws SQLException {
		// A new monitor on each call, named driverName@identity hash in hex.
		return statementCache == null ? null
				: new StatementPoolMonitorImpl(statementCache,
						driverName + "@" + Integer.toHexString(System.identityHashCode(this)), this);
	}

	@Override
	public void setAttribute(String property, Object value) throws SQLException {
		checkOpen();
		implConnection.setAttribute(property, value);
	}

	@Override
	public Object getAttribute(String property) throws SQLException {
		checkOpen();
		return implConnection.getAttribute(property);
	}

	@Override
	public Array createArray(String type, Object[] elements) throws SQLException {
		return createArrayOf(type, elements);
	}

	@Override
	public String getCommunicationCharset() throws SQLException {
		checkOpen();
		return implConnection.getCommunicationCharset();
	}

	@Override
	public String getUnicodeCommunicationCharset() throws SQLException {
		checkOpen();
		return implConnection.getUnicodeCommunicationCharset();
	}

	@Override
	public void setNetworkTimeout(int milliseconds) throws SQLException {
		setNetworkTimeout(null, milliseconds);
	}

	/** The TLS protocol asked for with CryptoProtocolVersion, or null. */
	@Override
	public String getCryptoProtocolVersionName() {
		return connectProperties == null ? null : connectProperties.getSafeProperty("CRYPTOPROTOCOLVERSION");
	}
}
