/*
 * A JDBC connection that forwards almost every call to an engine connection set by attach, and
 * that counts a null engine as closed. Before attach and after close, calls routed through open()
 * throw SQLState 08003. Metadata is wrapped so that it names this driver and the service's product
 * and leads back to this connection. The warnings of opening come ahead of the engine's. Closing
 * clears the engine and closes the impl given to attach, which in PhoenixConnection is the layer
 * that shuts the engine down.
 */
package com.welrovo.jdbc.autorest.base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The JDBC connection a driver hands out. Its connection layer fills the SQL engine's connection
 * with the service's tables; statements, result sets, transactions and metadata then run on that
 * engine. Closing it closes the connection layer too.
 */
public class BaseConnection implements Connection {
	/**
	 * Used in the closed-connection message and, with " JDBC Driver" appended, as the metadata's
	 * driver name.
	 */
	private final String driverName;
	private final String driverVersion;
	/**
	 * Null until attach and again after close. Every check in this class of whether the connection
	 * is open reads this field.
	 */
	private Connection engine;
	/**
	 * The object that opened the engine. Close closes it, and unwrap and isWrapperFor check it
	 * right after this object.
	 */
	private AutoCloseable impl;
	/** The warnings of opening the connection, ahead of the engine's. */
	private SQLWarning warnings;
	/**
	 * Set by attach and returned by the metadata's getDatabaseProductName.
	 */
	private String productName;

	/**
	 * The connection starts out closed: engine stays null until attach is called.
	 */
	public BaseConnection(String driverName, String driverVersion) {
		this.driverName = driverName;
		this.driverVersion = driverVersion;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getDriverVersion() {
		return driverVersion;
	}

	/**
	 * Called by the connection layer once the engine holds the service's tables, with the
	 * warnings of opening it and the name of the service's product.
	 */
	public void attach(Connection engine, AutoCloseable impl, SQLWarning warnings, String productName) {
		this.productName = productName;
		this.engine = engine;
		this.impl = impl;
		this.warnings = warnings;
	}

	/**
	 * The impl given to attach, or null before attach.
	 */
	public Object getImplConnection() {
		return impl;
	}

	/**
	 * The gate for the forwarding calls. It returns the engine, or, when the engine is null,
	 * throws SQLState 08003 with the message prefixed by [welrovo] and the driver name.
	 */
	private Connection open() throws SQLException {
		if (engine == null) {
			throw new SQLException("[welrovo][" + driverName + "]The connection is closed", "08003");
		}
		return engine;
	}

	/**
	 * The engine's metadata (tables, columns, types), naming this driver and the service's
	 * product instead of the engine, and this connection as its connection.
	 */
	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		// The engine's metadata is fetched once, so a closed connection fails here, and the proxy
		// then goes on delegating to that object.
		DatabaseMetaData engineMetaData = open().getMetaData();
		return (DatabaseMetaData) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DatabaseMetaData.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getConnection":
						// Returns this wrapper rather than the engine, so code that gets back to
						// the connection through metadata reaches this object's warnings and
						// close.
						return this;
					case "getDatabaseProductName":
						return productName;
					case "getDriverName":
						return driverName + " JDBC Driver";
					case "getDriverVersion":
						return driverVersion;
					default:
						try {
							// Every other call, including equals, hashCode and toString, goes to
							// the engine's metadata with the same arguments.
							return method.invoke(engineMetaData, args);
						} catch (InvocationTargetException e) {
							// Rethrows what the engine's method threw, so callers see its
							// SQLException rather than a reflection wrapper.
							throw e.getCause();
						}
					}
				});
	}

	@Override
	public void close() throws SQLException {
		// A second close does nothing and throws nothing.
		if (engine == null) {
			return;
		}
		// The engine is cleared before impl.close, so the connection reports closed even if that
		// call throws.
		engine = null;
		try {
			impl.close();
		} catch (SQLException e) {
			// An SQLException from the connection layer passes through unchanged; any other
			// exception becomes one with SQLState 08000 and the original as its cause.
			throw e;
		} catch (Exception e) {
			throw new SQLException(e.getMessage(), "08000", e);
		}
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// The search goes to this object, then impl, then the engine. Only the last step needs an
		// open connection, so unwrapping to this class or to impl still works after close.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		if (iface.isInstance(impl)) {
			return iface.cast(impl);
		}
		return open().unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Same order as unwrap. The engine is asked, and a closed connection throws, only when the
		// first two checks fail.
		return iface.isInstance(this) || iface.isInstance(impl) || open().isWrapperFor(iface);
	}

	@Override
	public Statement createStatement() throws SQLException {
		// This method and the forwarding methods below pass the call to the engine through open(),
		// so the statements, savepoints and values they return belong to the engine.
		return open().createStatement();
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return open().prepareStatement(sql);
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		return open().prepareCall(sql);
	}

	@Override
	public String nativeSQL(String sql) throws SQLException {
		return open().nativeSQL(sql);
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		open().setAutoCommit(autoCommit);
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		return open().getAutoCommit();
	}

	@Override
	public void commit() throws SQLException {
		open().commit();
	}

	@Override
	public void rollback() throws SQLException {
		open().rollback();
	}

	@Override
	public boolean isClosed() throws SQLException {
		// Reads the field directly, so it returns true before attach and after close without
		// throwing.
		return engine == null;
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		open().setReadOnly(readOnly);
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		return open().isReadOnly();
	}

	@Override
	public void setCatalog(String catalog) throws SQLException {
		open().setCatalog(catalog);
	}

	@Override
	public String getCatalog() throws SQLException {
		return open().getCatalog();
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		open().setTransactionIsolation(level);
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		return open().getTransactionIsolation();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		// The engine is asked first, so this throws on a closed connection even when opening
		// warnings are held.
		SQLWarning engineWarnings = open().getWarnings();
		// With no opening warnings, the engine's chain is returned as it is, possibly null.
		if (warnings == null) {
			return engineWarnings;
		}
		// The engine's chain is linked only while the opening warning has no successor. With
		// opening warning W1 and engine warning E, the first call gives W1 then E; later calls
		// find W1's next already set and link nothing more.
		if (engineWarnings != null && warnings.getNextWarning() == null) {
			warnings.setNextWarning(engineWarnings);
		}
		return warnings;
	}

	@Override
	public void clearWarnings() throws SQLException {
		// The opening warnings are dropped first, so they are gone even when the connection is
		// closed and open() then throws.
		warnings = null;
		open().clearWarnings();
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return open().createStatement(resultSetType, resultSetConcurrency);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return open().prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return open().prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return open().getTypeMap();
	}

	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		open().setTypeMap(map);
	}

	@Override
	public void setHoldability(int holdability) throws SQLException {
		open().setHoldability(holdability);
	}

	@Override
	public int getHoldability() throws SQLException {
		return open().getHoldability();
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		return open().setSavepoint();
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		return open().setSavepoint(name);
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		open().rollback(savepoint);
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		open().releaseSavepoint(savepoint);
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return open().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return open().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return open().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return open().prepareStatement(sql, autoGeneratedKeys);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return open().prepareStatement(sql, columnIndexes);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return open().prepareStatement(sql, columnNames);
	}

	@Override
	public Clob createClob() throws SQLException {
		return open().createClob();
	}

	@Override
	public Blob createBlob() throws SQLException {
		return open().createBlob();
	}

	@Override
	public NClob createNClob() throws SQLException {
		return open().createNClob();
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		return open().createSQLXML();
	}

	@Override
	public boolean isValid(int timeout) throws SQLException {
		// Returns false when closed instead of throwing; otherwise the engine decides within the
		// timeout.
		return engine != null && engine.isValid(timeout);
	}

	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		// Checks the field rather than calling open(), because this method may throw only
		// SQLClientInfoException and open() throws a plain SQLException.
		if (engine == null) {
			throw new SQLClientInfoException();
		}
		engine.setClientInfo(name, value);
	}

	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		if (engine == null) {
			throw new SQLClientInfoException();
		}
		engine.setClientInfo(properties);
	}

	@Override
	public String getClientInfo(String name) throws SQLException {
		return open().getClientInfo(name);
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		return open().getClientInfo();
	}

	@Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return open().createArrayOf(typeName, elements);
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return open().createStruct(typeName, attributes);
	}

	@Override
	public void setSchema(String schema) throws SQLException {
		open().setSchema(schema);
	}

	@Override
	public String getSchema() throws SQLException {
		return open().getSchema();
	}

	@Override
	public void abort(Executor executor) throws SQLException {
		open().abort(executor);
	}

	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		open().setNetworkTimeout(executor, milliseconds);
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		return open().getNetworkTimeout();
	}
}
