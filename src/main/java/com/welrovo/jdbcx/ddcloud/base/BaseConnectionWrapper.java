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
    protected final BasePooledConnection pooledConnection;
    private boolean closed;

    public BaseConnectionWrapper(BasePooledConnection pooledConnection)
    {
        this.pooledConnection = pooledConnection;
    }

    /** The physical connection, while this handle is open. */
    protected Connection physical() throws SQLException
    {
        if (closed)
            throw new SQLException("The connection handle has been closed.", "08003");
        return pooledConnection.getPhysicalConnection();
    }

    @Override
    public Statement createStatement() throws SQLException
    {
        return new WrappedStatement(this, physical().createStatement());
    }

    @Override
    public PreparedStatement prepareStatement(String p0) throws SQLException
    {
        return new WrappedPreparedStatement(this, physical().prepareStatement(p0));
    }

    @Override
    public CallableStatement prepareCall(String p0) throws SQLException
    {
        return new WrappedCallableStatement(this, physical().prepareCall(p0));
    }

    @Override
    public String nativeSQL(String p0) throws SQLException
    {
        return physical().nativeSQL(p0);
    }

    @Override
    public void setAutoCommit(boolean p0) throws SQLException
    {
        physical().setAutoCommit(p0);
    }

    @Override
    public boolean getAutoCommit() throws SQLException
    {
        return physical().getAutoCommit();
    }

    @Override
    public void commit() throws SQLException
    {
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
        if (!closed) {
            closed = true;
            pooledConnection.logicalClose(this);
        }
    }

    @Override
    public boolean isClosed() throws SQLException
    {
        return closed || pooledConnection.isPhysicalClosed();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException
    {
        return new WrappedDatabaseMetaData(physical().getMetaData(), this);
    }

    @Override
    public void setReadOnly(boolean p0) throws SQLException
    {
        physical().setReadOnly(p0);
    }

    @Override
    public boolean isReadOnly() throws SQLException
    {
        return physical().isReadOnly();
    }

    @Override
    public void setCatalog(String p0) throws SQLException
    {
        physical().setCatalog(p0);
    }

    @Override
    public String getCatalog() throws SQLException
    {
        return physical().getCatalog();
    }

    @Override
    public void setTransactionIsolation(int p0) throws SQLException
    {
        physical().setTransactionIsolation(p0);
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
    public Statement createStatement(int p0, int p1) throws SQLException
    {
        return new WrappedStatement(this, physical().createStatement(p0, p1));
    }

    @Override
    public PreparedStatement prepareStatement(String p0, int p1, int p2) throws SQLException
    {
        return new WrappedPreparedStatement(this, physical().prepareStatement(p0, p1, p2));
    }

    @Override
    public CallableStatement prepareCall(String p0, int p1, int p2) throws SQLException
    {
        return new WrappedCallableStatement(this, physical().prepareCall(p0, p1, p2));
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException
    {
        return physical().getTypeMap();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> p0) throws SQLException
    {
        physical().setTypeMap(p0);
    }

    @Override
    public void setHoldability(int p0) throws SQLException
    {
        physical().setHoldability(p0);
    }

    @Override
    public int getHoldability() throws SQLException
    {
        return physical().getHoldability();
    }

    @Override
    public Savepoint setSavepoint() throws SQLException
    {
        return physical().setSavepoint();
    }

    @Override
    public Savepoint setSavepoint(String p0) throws SQLException
    {
        return physical().setSavepoint(p0);
    }

    @Override
    public void rollback(Savepoint p0) throws SQLException
    {
        physical().rollback(p0);
    }

    @Override
    public void releaseSavepoint(Savepoint p0) throws SQLException
    {
        physical().releaseSavepoint(p0);
    }

    @Override
    public Statement createStatement(int p0, int p1, int p2) throws SQLException
    {
        return new WrappedStatement(this, physical().createStatement(p0, p1, p2));
    }

    @Override
    public PreparedStatement prepareStatement(String p0, int p1, int p2, int p3) throws SQLException
    {
        return new WrappedPreparedStatement(this, physical().prepareStatement(p0, p1, p2, p3));
    }

    @Override
    public CallableStatement prepareCall(String p0, int p1, int p2, int p3) throws SQLException
    {
        return new WrappedCallableStatement(this, physical().prepareCall(p0, p1, p2, p3));
    }

    @Override
    public PreparedStatement prepareStatement(String p0, int p1) throws SQLException
    {
        return new WrappedPreparedStatement(this, physical().prepareStatement(p0, p1));
    }

    @Override
    public PreparedStatement prepareStatement(String p0, int[] p1) throws SQLException
    {
        return new WrappedPreparedStatement(this, physical().prepareStatement(p0, p1));
    }

    @Override
    public PreparedStatement prepareStatement(String p0, String[] p1) throws SQLException
    {
        return new WrappedPreparedStatement(this, physical().prepareStatement(p0, p1));
    }

    @Override
    public Clob createClob() throws SQLException
    {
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
    public boolean isValid(int p0) throws SQLException
    {
        return physical().isValid(p0);
    }

    @Override
    public void setClientInfo(String p0, String p1) throws SQLClientInfoException
    {
        try {
            physical().setClientInfo(p0, p1);
        }
        catch (SQLClientInfoException e) {
            throw e;
        }
        catch (SQLException e) {
            throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null, e);
        }
    }

    @Override
    public void setClientInfo(Properties p0) throws SQLClientInfoException
    {
        try {
            physical().setClientInfo(p0);
        }
        catch (SQLClientInfoException e) {
            throw e;
        }
        catch (SQLException e) {
            throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null, e);
        }
    }

    @Override
    public String getClientInfo(String p0) throws SQLException
    {
        return physical().getClientInfo(p0);
    }

    @Override
    public Properties getClientInfo() throws SQLException
    {
        return physical().getClientInfo();
    }

    @Override
    public Array createArrayOf(String p0, Object[] p1) throws SQLException
    {
        return physical().createArrayOf(p0, p1);
    }

    @Override
    public Struct createStruct(String p0, Object[] p1) throws SQLException
    {
        return physical().createStruct(p0, p1);
    }

    @Override
    public void setSchema(String p0) throws SQLException
    {
        physical().setSchema(p0);
    }

    @Override
    public String getSchema() throws SQLException
    {
        return physical().getSchema();
    }

    @Override
    public void abort(java.util.concurrent.Executor p0) throws SQLException
    {
        close();
    }

    @Override
    public void setNetworkTimeout(java.util.concurrent.Executor p0, int p1) throws SQLException
    {
        physical().setNetworkTimeout(p0, p1);
    }

    @Override
    public int getNetworkTimeout() throws SQLException
    {
        return physical().getNetworkTimeout();
    }

    @Override
    public <T> T unwrap(Class<T> p0) throws SQLException
    {
        if (p0.isInstance(this))
            return p0.cast(this);
        return physical().unwrap(p0);
    }

    @Override
    public boolean isWrapperFor(Class<?> p0) throws SQLException
    {
        return p0.isInstance(this) || physical().isWrapperFor(p0);
    }

}
