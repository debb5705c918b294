/*
 * Hands the application a logical connection over one pooled physical connection. Each delegated
 * call first passes through physical(), which refuses it once this handle is closed, and then goes
 * straight to the physical connection. Statements and metadata come back wrapped with this handle
 * as their owner, while savepoints, LOBs, arrays, structs and client info come back from the
 * physical connection as they are. close marks the handle closed and reports to the pooled
 * connection through logicalClose, and after that the handle cannot be opened again.
 */
package com.welrovo.jdbcx.ddcloud.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The connection handle a pooled connection hands out. It passes calls to the physical
 * connection; closing it gives the physical connection back to its pooled connection instead of
 * closing it, and statements and metadata made through it report it as their connection.
 */
public class BaseConnectionWrapper implements Connection
{
    /**
     * Owner of the physical connection; the handle never stores the physical connection itself but
     * asks this object for it on every call.
     */
    protected final BasePooledConnection pooledConnection;
    /**
     * Set once by close and never cleared; from then on physical() throws and isClosed reports
     * true.
     */
    private boolean closed;

    public BaseConnectionWrapper(BasePooledConnection pooledConnection)
    {
        this.pooledConnection = pooledConnection;
    }

    /** The physical connection, while this handle is open. */
    protected Connection physical() throws SQLException
    {
        // SQLState 08003 (connection does not exist) is raised for every delegated call after
        // close, so no call reaches the physical connection through a closed handle.
        if (closed)
            throw new SQLException("The connection handle has been closed.", "08003");
        // Fetched anew on each call, so whatever the pooled connection returns at that moment is
        // used.
        return pooledConnection.getPhysicalConnection();
    }

    @Override
    public Statement createStatement() throws SQLException
    {
        // Every createStatement, prepareStatement and prepareCall overload passes this handle to
        // the wrapper, tying the statement to the handle rather than to the physical connection.
        return new WrappedStatement(this, physical().createStatement());
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException
    {
        return new WrappedPreparedStatement(this, physical().prepareStatement(sql));
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException
    {
        return new WrappedCallableStatement(this, physical().prepareCall(sql));
    }

    @Override
    public String nativeSQL(String sql) throws SQLException
    {
        return physical().nativeSQL(sql);
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        physical().setAutoCommit(autoCommit);
    }

    @Override
    public boolean getAutoCommit() throws SQLException
    {
        return physical().getAutoCommit();
    }

    @Override
    public void commit() throws SQLException
    {
        // commit and rollback go straight to the physical connection; the handle keeps no
        // transaction state of its own.
        physical().commit();
    }

    @Override
    public void rollback() throws SQLException
    {
        physical().rollback();
    }

    @Override
    public void close() throws SQLException
    {
        // The flag makes close idempotent, so a second close or an abort after close does not call
        // logicalClose again. It is set before logicalClose, so the handle stays closed even if
        // logicalClose throws.
        if (!closed) {
            closed = true;
            pooledConnection.logicalClose(this);
        }
    }

    @Override
    public boolean isClosed() throws SQLException
    {
        // Goes around physical(), so it answers without throwing 08003. It is true after this
        // handle's close, or when the pooled connection reports its physical connection closed.
        return closed || pooledConnection.isPhysicalClosed();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException
    {
        // The metadata wrapper gets this handle too, like the statement wrappers.
        return new WrappedDatabaseMetaData(physical().getMetaData(), this);
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException
    {
        physical().setReadOnly(readOnly);
    }

    @Override
    public boolean isReadOnly() throws SQLException
    {
        return physical().isReadOnly();
    }

    @Override
    public void setCatalog(String catalog) throws SQLException
    {
        physical().setCatalog(catalog);
    }

    @Override
    public String getCatalog() throws SQLException
    {
        return physical().getCatalog();
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException
    {
        physical().setTransactionIsolation(level);
    }

    @Override
    public int getTransactionIsolation() throws SQLException
    {
        return physical().getTransactionIsolation();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        return physical().getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException
    {
        physical().clearWarnings();
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return new WrappedStatement(this, physical().createStatement(resultSetType, resultSetConcurrency));
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return new WrappedPreparedStatement(this, physical().prepareStatement(sql, resultSetType, resultSetConcurrency));
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return new WrappedCallableStatement(this, physical().prepareCall(sql, resultSetType, resultSetConcurrency));
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException
    {
        return physical().getTypeMap();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException
    {
        physical().setTypeMap(map);
    }

    @Override
    public void setHoldability(int holdability) throws SQLException
    {
        physical().setHoldability(holdability);
    }

    @Override
    public int getHoldability() throws SQLException
    {
        return physical().getHoldability();
    }

    @Override
    public Savepoint setSavepoint() throws SQLException
    {
        // Savepoints are not wrapped; the same object is later handed back unchanged to
        // rollback(Savepoint) and releaseSavepoint on the physical connection.
        return physical().setSavepoint();
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException
    {
        return physical().setSavepoint(name);
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException
    {
        physical().rollback(savepoint);
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException
    {
        physical().releaseSavepoint(savepoint);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        return new WrappedStatement(this, physical().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        return new WrappedPreparedStatement(this, physical().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        return new WrappedCallableStatement(this, physical().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
    {
        return new WrappedPreparedStatement(this, physical().prepareStatement(sql, autoGeneratedKeys));
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
    {
        return new WrappedPreparedStatement(this, physical().prepareStatement(sql, columnIndexes));
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
    {
        return new WrappedPreparedStatement(this, physical().prepareStatement(sql, columnNames));
    }

    @Override
    public Clob createClob() throws SQLException
    {
        // LOB and XML objects come from the physical connection unwrapped, as do arrays and
        // structs below.
        return physical().createClob();
    }

    @Override
    public Blob createBlob() throws SQLException
    {
        return physical().createBlob();
    }

    @Override
    public NClob createNClob() throws SQLException
    {
        return physical().createNClob();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException
    {
        return physical().createSQLXML();
    }

    @Override
    public boolean isValid(int timeout) throws SQLException
    {
        // After close, physical() throws 08003 before the timeout is looked at.
        return physical().isValid(timeout);
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException
    {
        // This method may only throw SQLClientInfoException. One from the physical connection is
        // rethrown as is, and any other SQLException, including 08003 from a closed handle,
        // becomes one with the same message, SQLState, error code and cause, and a null map of
        // failed properties.
        try {
            physical().setClientInfo(name, value);
        }
        catch (SQLClientInfoException e) {
            throw e;
        }
        catch (SQLException e) {
            throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null, e);
        }
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException
    {
        try {
            // Same conversion as the single-name form above.
            physical().setClientInfo(properties);
        }
        catch (SQLClientInfoException e) {
            throw e;
        }
        catch (SQLException e) {
            throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null, e);
        }
    }

    @Override
    public String getClientInfo(String name) throws SQLException
    {
        return physical().getClientInfo(name);
    }

    @Override
    public Properties getClientInfo() throws SQLException
    {
        return physical().getClientInfo();
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException
    {
        return physical().createArrayOf(typeName, elements);
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException
    {
        return physical().createStruct(typeName, attributes);
    }

    @Override
    public void setSchema(String schema) throws SQLException
    {
        physical().setSchema(schema);
    }

    @Override
    public String getSchema() throws SQLException
    {
        return physical().getSchema();
    }

    @Override
    public void abort(java.util.concurrent.Executor executor) throws SQLException
    {
        // Closes only this handle, the same way as close; the executor is not used and the
        // physical connection is not aborted.
        close();
    }

    @Override
    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException
    {
        physical().setNetworkTimeout(executor, milliseconds);
    }

    @Override
    public int getNetworkTimeout() throws SQLException
    {
        return physical().getNetworkTimeout();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // Types this handle itself implements are answered with the handle, so
        // unwrap(Connection.class) returns the handle, not the physical connection. Other types
        // are asked of the physical connection, which throws 08003 after close.
        if (iface.isInstance(this))
            return iface.cast(this);
        return physical().unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // Same order as unwrap. After close, isWrapperFor(Connection.class) still returns true
        // without touching physical(), while a type the handle does not implement throws 08003.
        return iface.isInstance(this) || physical().isWrapperFor(iface);
    }

}
