/*
 * Wraps a driver connection so that every call is written to the spy log before and after it is
 * forwarded to the delegate. Each method follows the same sequence. It prints the call with its
 * arguments, calls the delegate, then prints "OK" with the result. If anything is thrown,
 * SpyLogger.sqlException logs it instead and it is rethrown. Statements and metadata are passed
 * through logger.spy, so calls on them are logged too. LOBs, savepoints, warnings and other
 * results are returned as they are, and calls on them are not logged. The log can tell connections
 * apart because each one takes its number from a counter shared by all instances.
 */
package com.welrovo.jdbcspy.oracleservicecloud;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Logs each call of a connection (name, arguments, result or error) to the spy logger; the
 * statements and metadata it hands out are spied on too.
 */
public class SpyConnection implements Connection {
	/**
	 * The target of every logged call; unwrap and isWrapperFor also fall through to it when this
	 * wrapper does not match.
	 */
	private final Connection delegate;
	/**
	 * Receives every log line and supplies the error conversion and the proxies for returned
	 * statements. One logger may serve many connections, so its lines interleave by thread.
	 */
	private final SpyLogger logger;
	/**
	 * Fixed at construction and shown by toString, so each log line names the connection it came
	 * from.
	 */
	private final int id;
	/**
	 * The last id handed out to any connection. It starts at 0, so the first connection is
	 * numbered 1.
	 */
	private static int Id = 0;

	public SpyConnection(Connection delegate, SpyLogger logger) {
		this.delegate = delegate;
		this.logger = logger;
		// The class lock makes the read-and-increment of the shared counter atomic. Two
		// connections built at the same time therefore still get different ids.
		synchronized (SpyConnection.class) {
			this.id = ++Id;
		}
	}

	@Override
	public String toString() {
		// For example, the third connection built prints as "Connection[3]", which prefixes each
		// of its log lines.
		return "Connection[" + id + "]";
	}

	@Override
	public java.sql.Statement createStatement() throws java.sql.SQLException {
		// The leading newline leaves a blank line before each call entry. The empty string keeps
		// the parentheses, giving "Connection[1].createStatement()". The call is logged before the
		// delegate runs, so a call that hangs or fails still shows in the log.
		logger.println("\n" + this + ".createStatement(" + "" + ")");
		java.sql.Statement r;
		try {
			// Catching Throwable means runtime exceptions and errors from the driver are also
			// logged and reach the caller as SQLException.
			r = delegate.createStatement();
		} catch (Throwable ex) {
			// sqlException prints a "***" line and returns the same SQLException, or wraps any
			// other throwable in one with state HY000. No "OK" line follows a failure.
			throw logger.sqlException(ex);
		}
		// The result is printed with the driver's own toString, before it is wrapped.
		logger.println("OK (" + r + ")");
		// The returned proxy implements only Statement and labels its log lines "Statement@" plus
		// the identity hash of r in hex. A null result stays null.
		return logger.spy(r, java.sql.Statement.class);
	}

	@Override
	public java.sql.PreparedStatement prepareStatement(java.lang.String sql) throws java.sql.SQLException {
		// The SQL text is logged as given, including any literal values in it; a null prints as
		// "null".
		logger.println("\n" + this + ".prepareStatement(" + sql + ")");
		java.sql.PreparedStatement r;
		try {
			r = delegate.prepareStatement(sql);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		// Result sets returned by this statement's execute methods are wrapped by the same proxy
		// logic, so query rows are traced as well.
		return logger.spy(r, java.sql.PreparedStatement.class);
	}

	@Override
	public java.sql.CallableStatement prepareCall(java.lang.String sql) throws java.sql.SQLException {
		logger.println("\n" + this + ".prepareCall(" + sql + ")");
		java.sql.CallableStatement r;
		try {
			r = delegate.prepareCall(sql);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		// The proxy exposes CallableStatement, so out-parameter getters and registrations on it
		// are logged.
		return logger.spy(r, java.sql.CallableStatement.class);
	}

	@Override
	public java.lang.String nativeSQL(java.lang.String sql) throws java.sql.SQLException {
		logger.println("\n" + this + ".nativeSQL(" + sql + ")");
		java.lang.String r;
		try {
			r = delegate.nativeSQL(sql);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		// Strings are returned unchanged; only statement and metadata results get proxies.
		return r;
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws java.sql.SQLException {
		// Booleans are concatenated as "true" or "false", e.g.
		// "Connection[2].setAutoCommit(false)".
		logger.println("\n" + this + ".setAutoCommit(" + autoCommit + ")");
		try {
			delegate.setAutoCommit(autoCommit);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		// Void methods log a bare "OK" with no parentheses. The log line shows whether a result
		// was expected.
		logger.println("OK");
	}

	@Override
	public boolean getAutoCommit() throws java.sql.SQLException {
		logger.println("\n" + this + ".getAutoCommit(" + "" + ")");
		boolean r;
		try {
			r = delegate.getAutoCommit();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public void commit() throws java.sql.SQLException {
		logger.println("\n" + this + ".commit(" + "" + ")");
		try {
			delegate.commit();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		// This line is reached only after the delegate returns. A commit entry followed by a "***"
		// line instead of "OK" marks a failed commit.
		logger.println("OK");
	}

	@Override
	public void rollback() throws java.sql.SQLException {
		logger.println("\n" + this + ".rollback(" + "" + ")");
		try {
			delegate.rollback();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public void close() throws java.sql.SQLException {
		logger.println("\n" + this + ".close(" + "" + ")");
		try {
			// Only the delegate is closed. Proxies handed out earlier hold no state of their own,
			// so they follow whatever the driver does to their targets.
			delegate.close();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public boolean isClosed() throws java.sql.SQLException {
		logger.println("\n" + this + ".isClosed(" + "" + ")");
		boolean r;
		try {
			r = delegate.isClosed();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		// The driver's answer is logged as returned, so the log shows when the connection was seen
		// as closed.
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public java.sql.DatabaseMetaData getMetaData() throws java.sql.SQLException {
		logger.println("\n" + this + ".getMetaData(" + "" + ")");
		java.sql.DatabaseMetaData r;
		try {
			r = delegate.getMetaData();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		// Metadata methods declaring ResultSet as their return type, such as getTables, come back
		// wrapped by the proxy's return-type check.
		return logger.spy(r, java.sql.DatabaseMetaData.class);
	}

	@Override
	public void setReadOnly(boolean readOnly) throws java.sql.SQLException {
		logger.println("\n" + this + ".setReadOnly(" + readOnly + ")");
		try {
			delegate.setReadOnly(readOnly);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public boolean isReadOnly() throws java.sql.SQLException {
		logger.println("\n" + this + ".isReadOnly(" + "" + ")");
		boolean r;
		try {
			r = delegate.isReadOnly();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public void setCatalog(java.lang.String catalog) throws java.sql.SQLException {
		logger.println("\n" + this + ".setCatalog(" + catalog + ")");
		try {
			delegate.setCatalog(catalog);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public java.lang.String getCatalog() throws java.sql.SQLException {
		logger.println("\n" + this + ".getCatalog(" + "" + ")");
		java.lang.String r;
		try {
			r = delegate.getCatalog();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public void setTransactionIsolation(int level) throws java.sql.SQLException {
		// The level is logged as a raw int. For example, 2 is
		// Connection.TRANSACTION_READ_COMMITTED.
		logger.println("\n" + this + ".setTransactionIsolation(" + level + ")");
		try {
			delegate.setTransactionIsolation(level);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public int getTransactionIsolation() throws java.sql.SQLException {
		logger.println("\n" + this + ".getTransactionIsolation(" + "" + ")");
		int r;
		try {
			r = delegate.getTransactionIsolation();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public java.sql.SQLWarning getWarnings() throws java.sql.SQLException {
		logger.println("\n" + this + ".getWarnings(" + "" + ")");
		java.sql.SQLWarning r;
		try {
			r = delegate.getWarnings();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		// An SQLWarning prints only itself, not the warnings chained after it. A null means there
		// are no warnings.
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public void clearWarnings() throws java.sql.SQLException {
		logger.println("\n" + this + ".clearWarnings(" + "" + ")");
		try {
			delegate.clearWarnings();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
		// The two ints print in argument order, separated by ", ", such as "createStatement(1003,
		// 1007)".
		logger.println("\n" + this + ".createStatement(" + resultSetType + ", " + resultSetConcurrency + ")");
		java.sql.Statement r;
		try {
			r = delegate.createStatement(resultSetType, resultSetConcurrency);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return logger.spy(r, java.sql.Statement.class);
	}

	@Override
	public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
		logger.println("\n" + this + ".prepareStatement(" + sql + ", " + resultSetType + ", " + resultSetConcurrency + ")");
		java.sql.PreparedStatement r;
		try {
			r = delegate.prepareStatement(sql, resultSetType, resultSetConcurrency);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return logger.spy(r, java.sql.PreparedStatement.class);
	}

	@Override
	public java.sql.CallableStatement prepareCall(java.lang.String sql, int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
		logger.println("\n" + this + ".prepareCall(" + sql + ", " + resultSetType + ", " + resultSetConcurrency + ")");
		java.sql.CallableStatement r;
		try {
			r = delegate.prepareCall(sql, resultSetType, resultSetConcurrency);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return logger.spy(r, java.sql.CallableStatement.class);
	}

	@Override
	public java.util.Map<java.lang.String, java.lang.Class<?>> getTypeMap() throws java.sql.SQLException {
		logger.println("\n" + this + ".getTypeMap(" + "" + ")");
		java.util.Map<java.lang.String, java.lang.Class<?>> r;
		try {
			r = delegate.getTypeMap();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		// The map is printed with Map.toString; a null map prints "null".
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public void setTypeMap(java.util.Map<java.lang.String, java.lang.Class<?>> map) throws java.sql.SQLException {
		logger.println("\n" + this + ".setTypeMap(" + map + ")");
		try {
			delegate.setTypeMap(map);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public void setHoldability(int holdability) throws java.sql.SQLException {
		logger.println("\n" + this + ".setHoldability(" + holdability + ")");
		try {
			delegate.setHoldability(holdability);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public int getHoldability() throws java.sql.SQLException {
		logger.println("\n" + this + ".getHoldability(" + "" + ")");
		int r;
		try {
			r = delegate.getHoldability();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public java.sql.Savepoint setSavepoint() throws java.sql.SQLException {
		logger.println("\n" + this + ".setSavepoint(" + "" + ")");
		java.sql.Savepoint r;
		try {
			r = delegate.setSavepoint();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		// Savepoints are returned as they are. Their toString in later rollback or
		// releaseSavepoint lines lets the log pair them up.
		return r;
	}

	@Override
	public java.sql.Savepoint setSavepoint(java.lang.String name) throws java.sql.SQLException {
		logger.println("\n" + this + ".setSavepoint(" + name + ")");
		java.sql.Savepoint r;
		try {
			r = delegate.setSavepoint(name);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public void rollback(java.sql.Savepoint savepoint) throws java.sql.SQLException {
		// The caller's savepoint object is passed through unchanged, so it must be the one the
		// delegate created.
		logger.println("\n" + this + ".rollback(" + savepoint + ")");
		try {
			delegate.rollback(savepoint);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public void releaseSavepoint(java.sql.Savepoint savepoint) throws java.sql.SQLException {
		logger.println("\n" + this + ".releaseSavepoint(" + savepoint + ")");
		try {
			delegate.releaseSavepoint(savepoint);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException {
		// The three ints print in the same order as the delegate call receives them.
		logger.println("\n" + this + ".createStatement(" + resultSetType + ", " + resultSetConcurrency + ", " + resultSetHoldability + ")");
		java.sql.Statement r;
		try {
			r = delegate.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return logger.spy(r, java.sql.Statement.class);
	}

	@Override
	public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException {
		logger.println("\n" + this + ".prepareStatement(" + sql + ", " + resultSetType + ", " + resultSetConcurrency + ", " + resultSetHoldability + ")");
		java.sql.PreparedStatement r;
		try {
			r = delegate.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return logger.spy(r, java.sql.PreparedStatement.class);
	}

	@Override
	public java.sql.CallableStatement prepareCall(java.lang.String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException {
		logger.println("\n" + this + ".prepareCall(" + sql + ", " + resultSetType + ", " + resultSetConcurrency + ", " + resultSetHoldability + ")");
		java.sql.CallableStatement r;
		try {
			r = delegate.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return logger.spy(r, java.sql.CallableStatement.class);
	}

	@Override
	public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int autoGeneratedKeys) throws java.sql.SQLException {
		// The flag is logged as a raw int. For example, 1 is Statement.RETURN_GENERATED_KEYS.
		logger.println("\n" + this + ".prepareStatement(" + sql + ", " + autoGeneratedKeys + ")");
		java.sql.PreparedStatement r;
		try {
			r = delegate.prepareStatement(sql, autoGeneratedKeys);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return logger.spy(r, java.sql.PreparedStatement.class);
	}

	@Override
	public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int[] columnIndexes) throws java.sql.SQLException {
		// Concatenating the array uses its default toString, so the line shows a type tag and hash
		// rather than the indexes. The statement proxy instead uses Arrays.deepToString.
		logger.println("\n" + this + ".prepareStatement(" + sql + ", " + columnIndexes + ")");
		java.sql.PreparedStatement r;
		try {
			r = delegate.prepareStatement(sql, columnIndexes);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return logger.spy(r, java.sql.PreparedStatement.class);
	}

	@Override
	public java.sql.PreparedStatement prepareStatement(java.lang.String sql, java.lang.String[] columnNames) throws java.sql.SQLException {
		// As with the index array, the names array prints as a type tag and hash, not its
		// contents.
		logger.println("\n" + this + ".prepareStatement(" + sql + ", " + columnNames + ")");
		java.sql.PreparedStatement r;
		try {
			r = delegate.prepareStatement(sql, columnNames);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return logger.spy(r, java.sql.PreparedStatement.class);
	}

	@Override
	public java.sql.Clob createClob() throws java.sql.SQLException {
		logger.println("\n" + this + ".createClob(" + "" + ")");
		java.sql.Clob r;
		try {
			r = delegate.createClob();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		// The LOB is not wrapped, so reads and writes on it bypass the log.
		return r;
	}

	@Override
	public java.sql.Blob createBlob() throws java.sql.SQLException {
		logger.println("\n" + this + ".createBlob(" + "" + ")");
		java.sql.Blob r;
		try {
			r = delegate.createBlob();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public java.sql.NClob createNClob() throws java.sql.SQLException {
		logger.println("\n" + this + ".createNClob(" + "" + ")");
		java.sql.NClob r;
		try {
			r = delegate.createNClob();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public java.sql.SQLXML createSQLXML() throws java.sql.SQLException {
		logger.println("\n" + this + ".createSQLXML(" + "" + ")");
		java.sql.SQLXML r;
		try {
			r = delegate.createSQLXML();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public boolean isValid(int timeout) throws java.sql.SQLException {
		// The timeout is logged as given; JDBC measures it in seconds.
		logger.println("\n" + this + ".isValid(" + timeout + ")");
		boolean r;
		try {
			r = delegate.isValid(timeout);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public void setClientInfo(java.lang.String name, java.lang.String value) throws java.sql.SQLClientInfoException {
		// The interface allows only SQLClientInfoException here, so failures cannot all be turned
		// into a plain SQLException.
		logger.println("\n" + this + ".setClientInfo(" + name + ", " + value + ")");
		try {
			delegate.setClientInfo(name, value);
		} catch (java.sql.SQLClientInfoException ex) {
			// The exception is logged, the returned value is discarded, and the original is
			// rethrown with its failed-property map intact.
			logger.sqlException(ex);
			throw ex;
		} catch (Throwable ex) {
			// Any other failure, including a plain SQLException, is logged and converted by
			// sqlException. The result is then thrown inside a RuntimeException, because no other
			// checked type may leave this method.
			throw new RuntimeException(logger.sqlException(ex));
		}
		logger.println("OK");
	}

	@Override
	public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException {
		logger.println("\n" + this + ".setClientInfo(" + properties + ")");
		try {
			delegate.setClientInfo(properties);
		} catch (java.sql.SQLClientInfoException ex) {
			// The same split applies as in the single-property form: the original
			// SQLClientInfoException is logged and rethrown.
			logger.sqlException(ex);
			throw ex;
		} catch (Throwable ex) {
			// Other failures leave as a RuntimeException whose cause is the logged SQLException.
			throw new RuntimeException(logger.sqlException(ex));
		}
		logger.println("OK");
	}

	@Override
	public java.lang.String getClientInfo(java.lang.String name) throws java.sql.SQLException {
		logger.println("\n" + this + ".getClientInfo(" + name + ")");
		java.lang.String r;
		try {
			r = delegate.getClientInfo(name);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public java.util.Properties getClientInfo() throws java.sql.SQLException {
		logger.println("\n" + this + ".getClientInfo(" + "" + ")");
		java.util.Properties r;
		try {
			r = delegate.getClientInfo();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public java.sql.Array createArrayOf(java.lang.String typeName, java.lang.Object[] elements) throws java.sql.SQLException {
		// The elements array prints with its default toString, not its contents.
		logger.println("\n" + this + ".createArrayOf(" + typeName + ", " + elements + ")");
		java.sql.Array r;
		try {
			r = delegate.createArrayOf(typeName, elements);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public java.sql.Struct createStruct(java.lang.String typeName, java.lang.Object[] attributes) throws java.sql.SQLException {
		logger.println("\n" + this + ".createStruct(" + typeName + ", " + attributes + ")");
		java.sql.Struct r;
		try {
			r = delegate.createStruct(typeName, attributes);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public void setSchema(java.lang.String schema) throws java.sql.SQLException {
		logger.println("\n" + this + ".setSchema(" + schema + ")");
		try {
			delegate.setSchema(schema);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public java.lang.String getSchema() throws java.sql.SQLException {
		logger.println("\n" + this + ".getSchema(" + "" + ")");
		java.lang.String r;
		try {
			r = delegate.getSchema();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public void abort(java.util.concurrent.Executor executor) throws java.sql.SQLException {
		// The executor is logged by its toString. A failure from the driver is converted like any
		// other call.
		logger.println("\n" + this + ".abort(" + executor + ")");
		try {
			delegate.abort(executor);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws java.sql.SQLException {
		// The executor prints by its toString and the timeout in milliseconds as given.
		logger.println("\n" + this + ".setNetworkTimeout(" + executor + ", " + milliseconds + ")");
		try {
			delegate.setNetworkTimeout(executor, milliseconds);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public int getNetworkTimeout() throws java.sql.SQLException {
		logger.println("\n" + this + ".getNetworkTimeout(" + "" + ")");
		int r;
		try {
			r = delegate.getNetworkTimeout();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public void beginRequest() throws java.sql.SQLException {
		// Forwarded even when the driver relies on the interface's default implementation, so the
		// request boundary still appears in the log.
		logger.println("\n" + this + ".beginRequest(" + "" + ")");
		try {
			delegate.beginRequest();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public void endRequest() throws java.sql.SQLException {
		logger.println("\n" + this + ".endRequest(" + "" + ")");
		try {
			delegate.endRequest();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public boolean setShardingKeyIfValid(java.sql.ShardingKey shardingKey, java.sql.ShardingKey superShardingKey, int timeout) throws java.sql.SQLException {
		// Sharding keys print by their toString; the boolean result shows whether the driver
		// accepted them.
		logger.println("\n" + this + ".setShardingKeyIfValid(" + shardingKey + ", " + superShardingKey + ", " + timeout + ")");
		boolean r;
		try {
			r = delegate.setShardingKeyIfValid(shardingKey, superShardingKey, timeout);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public boolean setShardingKeyIfValid(java.sql.ShardingKey shardingKey, int timeout) throws java.sql.SQLException {
		logger.println("\n" + this + ".setShardingKeyIfValid(" + shardingKey + ", " + timeout + ")");
		boolean r;
		try {
			r = delegate.setShardingKeyIfValid(shardingKey, timeout);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public void setShardingKey(java.sql.ShardingKey shardingKey, java.sql.ShardingKey superShardingKey) throws java.sql.SQLException {
		logger.println("\n" + this + ".setShardingKey(" + shardingKey + ", " + superShardingKey + ")");
		try {
			delegate.setShardingKey(shardingKey, superShardingKey);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public void setShardingKey(java.sql.ShardingKey shardingKey) throws java.sql.SQLException {
		logger.println("\n" + this + ".setShardingKey(" + shardingKey + ")");
		try {
			delegate.setShardingKey(shardingKey);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public <T> T unwrap(java.lang.Class<T> iface) throws java.sql.SQLException {
		// This call is not logged. Checking this wrapper first means unwrap(Connection.class)
		// returns the spy and logging continues. Other interfaces go to the driver, whose object
		// is unlogged.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		return delegate.unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(java.lang.Class<?> iface) throws java.sql.SQLException {
		// Answers in the same order as unwrap, so the two methods agree on which interfaces
		// succeed.
		return iface.isInstance(this) || delegate.isWrapperFor(iface);
	}
}
