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
 * A statement made through a connection handle: calls go to the driver's statement, and its
 * connection and result sets are those of the handle.
 */
public class WrappedStatement implements Statement
{
    protected final BaseConnectionWrapper connection;
    protected final Statement statement;
    private boolean closed;

    public WrappedStatement(BaseConnectionWrapper connection, Statement statement)
    {
        this.connection = connection;
        this.statement = statement;
    }

    protected ResultSet wrap(ResultSet resultSet)
    {
        return resultSet == null ? null : new WrappedResultSet(this, resultSet);
    }

    @Override
    public ResultSet executeQuery(String p0) throws SQLException
    {
        return wrap(statement.executeQuery(p0));
    }

    @Override
    public int executeUpdate(String p0) throws SQLException
    {
        return statement.executeUpdate(p0);
    }

    @Override
    public void close() throws SQLException
    {
        if (!closed) {
            closed = true;
            statement.close();
        }
    }

    @Override
    public int getMaxFieldSize() throws SQLException
    {
        return statement.getMaxFieldSize();
    }

    @Override
    public void setMaxFieldSize(int p0) throws SQLException
    {
        statement.setMaxFieldSize(p0);
    }

    @Override
    public int getMaxRows() throws SQLException
    {
        return statement.getMaxRows();
    }

    @Override
    public void setMaxRows(int p0) throws SQLException
    {
        statement.setMaxRows(p0);
    }

    @Override
    public void setEscapeProcessing(boolean p0) throws SQLException
    {
        statement.setEscapeProcessing(p0);
    }

    @Override
    public int getQueryTimeout() throws SQLException
    {
        return statement.getQueryTimeout();
    }

    @Override
    public void setQueryTimeout(int p0) throws SQLException
    {
        statement.setQueryTimeout(p0);
    }

    @Override
    public void cancel() throws SQLException
    {
        statement.cancel();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        return statement.getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException
    {
        statement.clearWarnings();
    }

    @Override
    public void setCursorName(String p0) throws SQLException
    {
        statement.setCursorName(p0);
    }

    @Override
    public boolean execute(String p0) throws SQLException
    {
        return statement.execute(p0);
    }

    @Override
    public ResultSet getResultSet() throws SQLException
    {
        return wrap(statement.getResultSet());
    }

    @Override
    public int getUpdateCount() throws SQLException
    {
        return statement.getUpdateCount();
    }

    @Override
    public boolean getMoreResults() throws SQLException
    {
        return statement.getMoreResults();
    }

    @Override
    public void setFetchDirection(int p0) throws SQLException
    {
        statement.setFetchDirection(p0);
    }

    @Override
    public int getFetchDirection() throws SQLException
    {
        return statement.getFetchDirection();
    }

    @Override
    public void setFetchSize(int p0) throws SQLException
    {
        statement.setFetchSize(p0);
    }

    @Override
    public int getFetchSize() throws SQLException
    {
        return statement.getFetchSize();
    }

    @Override
    public int getResultSetConcurrency() throws SQLException
    {
        return statement.getResultSetConcurrency();
    }

    @Override
    public int getResultSetType() throws SQLException
    {
        return statement.getResultSetType();
    }

    @Override
    public void addBatch(String p0) throws SQLException
    {
        statement.addBatch(p0);
    }

    @Override
    public void clearBatch() throws SQLException
    {
        statement.clearBatch();
    }

    @Override
    public int[] executeBatch() throws SQLException
    {
        return statement.executeBatch();
    }

    @Override
    public Connection getConnection() throws SQLException
    {
        return connection;
    }

    @Override
    public boolean getMoreResults(int p0) throws SQLException
    {
        return statement.getMoreResults(p0);
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException
    {
        return wrap(statement.getGeneratedKeys());
    }

    @Override
    public int executeUpdate(String p0, int p1) throws SQLException
    {
        return statement.executeUpdate(p0, p1);
    }

    @Override
    public int executeUpdate(String p0, int[] p1) throws SQLException
    {
        return statement.executeUpdate(p0, p1);
    }

    @Override
    public int executeUpdate(String p0, String[] p1) throws SQLException
    {
        return statement.executeUpdate(p0, p1);
    }

    @Override
    public boolean execute(String p0, int p1) throws SQLException
    {
        return statement.execute(p0, p1);
    }

    @Override
    public boolean execute(String p0, int[] p1) throws SQLException
    {
        return statement.execute(p0, p1);
    }

    @Override
    public boolean execute(String p0, String[] p1) throws SQLException
    {
        return statement.execute(p0, p1);
    }

    @Override
    public int getResultSetHoldability() throws SQLException
    {
        return statement.getResultSetHoldability();
    }

    @Override
    public boolean isClosed() throws SQLException
    {
        return closed || statement.isClosed();
    }

    @Override
    public void setPoolable(boolean p0) throws SQLException
    {
        statement.setPoolable(p0);
    }

    @Override
    public boolean isPoolable() throws SQLException
    {
        return statement.isPoolable();
    }

    @Override
    public void closeOnCompletion() throws SQLException
    {
        statement.closeOnCompletion();
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException
    {
        return statement.isCloseOnCompletion();
    }

    @Override
    public <T> T unwrap(Class<T> p0) throws SQLException
    {
        if (p0.isInstance(this))
            return p0.cast(this);
        return statement.unwrap(p0);
    }

    @Override
    public boolean isWrapperFor(Class<?> p0) throws SQLException
    {
        return p0.isInstance(this) || statement.isWrapperFor(p0);
    }

}
