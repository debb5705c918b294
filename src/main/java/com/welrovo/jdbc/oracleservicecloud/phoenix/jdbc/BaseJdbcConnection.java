/*
 * Implements the java.sql.Connection contract on local state and leaves subclasses to supply
 * statements, metadata and session shutdown through three abstract hooks. Many operations call
 * checkOpen first, so they fail with SQLState 08003 after close. Transaction calls keep the JDBC
 * shape but do no work: commit only checks the state, while rollback and isolation levels other
 * than NONE add warnings to a chain that callers read with getWarnings. Savepoints, callable
 * statements and the Clob, Blob, NClob, SQLXML, Array and Struct factories throw
 * SQLFeatureNotSupportedException. Result set type, concurrency, holdability and key-generation
 * arguments are dropped in favour of the plain overloads.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Properties;

/**
 * The JDBC side of a connection: statements, warnings, auto-commit and read-only state. Changes
 * go to the service as they are made (there are no transactions); the driver's connection
 * supplies the session and the metadata.
 */
public abstract class BaseJdbcConnection implements Connection {
	/**
	 * Set once by close and never cleared; isValid reports its negation.
	 */
	private boolean closed;
	/**
	 * Starts true, as JDBC expects of a new connection; besides being stored and read back, it
	 * only decides whether rollback adds a warning.
	 */
	private boolean autoCommit = true;
	/**
	 * Protected so subclasses can read it; setReadOnly stores it, and isReadOnly returns it even
	 * after close.
	 */
	protected boolean readOnly;
	private String schema;
	private int networkTimeout;
	/**
	 * Head of the warning chain, or null when there are no warnings.
	 */
	private SQLWarning warnings;
	/**
	 * Holds client info pairs; getClientInfo() hands out a clone, so changes to the returned
	 * object do not reach this map.
	 */
	private final Properties clientInfo = new Properties();

	/**
	 * 08003 is the standard SQLState for a connection that does not exist.
	 */
	protected void checkOpen() throws SQLException {
		if (closed) {
			throw new SQLException("Connection is closed", "08003");
		}
	}

	/**
	 * The first warning becomes the head, and setNextWarning appends each later one at the end of
	 * the chain, so getWarnings returns them oldest first.
	 */
	public void addWarning(SQLWarning warning) {
		if (warnings == null) {
			warnings = warning;
		} else {
			warnings.setNextWarning(warning);
		}
	}

	protected abstract DatabaseMetaData getDatabaseMetaData() throws SQLException;

	protected abstract void closeSession();

	/** A statement of this connection, prepared with sql (or plain for null). */
	protected abstract java.sql.PreparedStatement newStatement(String sql) throws SQLException;

	/**
	 * Passes null so the subclass builds an unprepared statement. The other createStatement
	 * overloads end here, and the prepareStatement overloads end in prepareStatement(String).
	 */
	@Override
	public java.sql.Statement createStatement() throws java.sql.SQLException {
		checkOpen();
		return newStatement(null);
	}

	@Override
	public java.sql.PreparedStatement prepareStatement(java.lang.String sql) throws java.sql.SQLException {
		checkOpen();
		return newStatement(sql);
	}

	@Override
	public java.sql.CallableStatement prepareCall(java.lang.String sql) throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("prepareCall");
	}

	@Override
	public java.lang.String nativeSQL(java.lang.String sql) throws java.sql.SQLException {
		// Returns the text unchanged; no JDBC escape syntax is translated.
		return sql;
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws java.sql.SQLException {
		checkOpen();
		this.autoCommit = autoCommit;
	}

	@Override
	public boolean getAutoCommit() throws java.sql.SQLException {
		checkOpen();
		return autoCommit;
	}

	/**
	 * Only checks that the connection is open, because no pending work is held here.
	 */
	@Override
	public void commit() throws java.sql.SQLException {
		checkOpen();
	}

	@Override
	public void rollback() throws java.sql.SQLException {
		checkOpen();
		// The warning is added only when auto-commit is off; with it on, rollback only checks that
		// the connection is open.
		if (!autoCommit) {
			addWarning(new SQLWarning("Changes are sent to the service at once; rollback has nothing to undo", "01000"));
		}
	}

	@Override
	public void close() throws java.sql.SQLException {
		// The guard lets repeated close calls, abort included, reach closeSession only once. The
		// flag is set first, so the connection counts as closed even if closeSession throws.
		if (!closed) {
			closed = true;
			closeSession();
		}
	}

	@Override
	public boolean isClosed() throws java.sql.SQLException {
		return closed;
	}

	@Override
	public java.sql.DatabaseMetaData getMetaData() throws java.sql.SQLException {
		checkOpen();
		return getDatabaseMetaData();
	}

	@Override
	public void setReadOnly(boolean readOnly) throws java.sql.SQLException {
		checkOpen();
		this.readOnly = readOnly;
	}

	@Override
	public boolean isReadOnly() throws java.sql.SQLException {
		return readOnly;
	}

	/**
	 * The catalog is ignored, and getCatalog always returns null.
	 */
	@Override
	public void setCatalog(java.lang.String catalog) throws java.sql.SQLException {
		checkOpen();
	}

	@Override
	public java.lang.String getCatalog() throws java.sql.SQLException {
		return null;
	}

	@Override
	public void setTransactionIsolation(int level) throws java.sql.SQLException {
		checkOpen();
		// TRANSACTION_NONE is accepted silently. Any other level adds a warning, and
		// getTransactionIsolation still reports NONE.
		if (level != Connection.TRANSACTION_NONE) {
			addWarning(new SQLWarning("Transactions are not supported", "01000"));
		}
	}

	@Override
	public int getTransactionIsolation() throws java.sql.SQLException {
		return Connection.TRANSACTION_NONE;
	}

	@Override
	public java.sql.SQLWarning getWarnings() throws java.sql.SQLException {
		return warnings;
	}

	@Override
	public void clearWarnings() throws java.sql.SQLException {
		// Drops the whole chain by clearing its head.
		warnings = null;
	}

	/**
	 * The result set type and concurrency are ignored.
	 */
	@Override
	public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
		return createStatement();
	}

	@Override
	public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
		return prepareStatement(sql);
	}

	@Override
	public java.sql.CallableStatement prepareCall(java.lang.String sql, int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("prepareCall");
	}

	@Override
	public java.util.Map<java.lang.String, java.lang.Class<?>> getTypeMap() throws java.sql.SQLException {
		// Returns a new empty map on each call.
		return new java.util.HashMap<>();
	}

	@Override
	public void setTypeMap(java.util.Map<java.lang.String, java.lang.Class<?>> map) throws java.sql.SQLException {
		
	}

	@Override
	public void setHoldability(int holdability) throws java.sql.SQLException {
		
	}

	@Override
	public int getHoldability() throws java.sql.SQLException {
		// A fixed answer that setHoldability does not change.
		return java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	@Override
	public java.sql.Savepoint setSavepoint() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("setSavepoint");
	}

	@Override
	public java.sql.Savepoint setSavepoint(java.lang.String name) throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("setSavepoint");
	}

	@Override
	public void rollback(java.sql.Savepoint savepoint) throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("rollback");
	}

	@Override
	public void releaseSavepoint(java.sql.Savepoint savepoint) throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("releaseSavepoint");
	}

	@Override
	public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException {
		return createStatement();
	}

	@Override
	public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException {
		return prepareStatement(sql);
	}

	@Override
	public java.sql.CallableStatement prepareCall(java.lang.String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("prepareCall");
	}

	@Override
	public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int autoGeneratedKeys) throws java.sql.SQLException {
		return prepareStatement(sql);
	}

	@Override
	public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int[] columnIndexes) throws java.sql.SQLException {
		return prepareStatement(sql);
	}

	@Override
	public java.sql.PreparedStatement prepareStatement(java.lang.String sql, java.lang.String[] columnNames) throws java.sql.SQLException {
		return prepareStatement(sql);
	}

	@Override
	public java.sql.Clob createClob() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("createClob");
	}

	@Override
	public java.sql.Blob createBlob() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("createBlob");
	}

	@Override
	public java.sql.NClob createNClob() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("createNClob");
	}

	@Override
	public java.sql.SQLXML createSQLXML() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("createSQLXML");
	}

	/**
	 * Ignores the timeout and makes no call to the service; it only reports whether close has run.
	 */
	@Override
	public boolean isValid(int timeout) throws java.sql.SQLException {
		return !closed;
	}

	@Override
	public void setClientInfo(java.lang.String name, java.lang.String value) throws java.sql.SQLClientInfoException {
		clientInfo.setProperty(name, value);
	}

	@Override
	public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException {
		clientInfo.putAll(properties);
	}

	@Override
	public java.lang.String getClientInfo(java.lang.String name) throws java.sql.SQLException {
		return clientInfo.getProperty(name);
	}

	@Override
	public java.util.Properties getClientInfo() throws java.sql.SQLException {
		return (java.util.Properties) clientInfo.clone();
	}

	@Override
	public java.sql.Array createArrayOf(java.lang.String typeName, java.lang.Object[] elements) throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("createArrayOf");
	}

	@Override
	public java.sql.Struct createStruct(java.lang.String typeName, java.lang.Object[] attributes) throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("createStruct");
	}

	@Override
	public void setSchema(java.lang.String schema) throws java.sql.SQLException {
		checkOpen();
		this.schema = schema;
	}

	@Override
	public java.lang.String getSchema() throws java.sql.SQLException {
		return schema;
	}

	@Override
	public void abort(java.util.concurrent.Executor executor) throws java.sql.SQLException {
		// Closes on the calling thread and ignores the executor.
		close();
	}

	@Override
	public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws java.sql.SQLException {
		// This class only keeps the value for getNetworkTimeout, and the executor is not stored.
		networkTimeout = milliseconds;
	}

	@Override
	public int getNetworkTimeout() throws java.sql.SQLException {
		return networkTimeout;
	}
	@Override
	public <T> T unwrap(java.lang.Class<T> iface) throws java.sql.SQLException {
		// Unwraps only to types this object already is, by casting itself, because no inner
		// delegate is held.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException("Not a wrapper for " + iface);
	}

	@Override
	public boolean isWrapperFor(java.lang.Class<?> iface) throws java.sql.SQLException {
		return iface.isInstance(this);
	}
}
