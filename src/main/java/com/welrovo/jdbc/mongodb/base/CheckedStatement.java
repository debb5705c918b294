/*
 * Wraps the base statement so that most accessors, setters and close first call throwPendingError
 * before delegating to the inherited implementation, while every execute and executeUpdate
 * overload, and executeBatch, calls clearPendingError instead. Executions therefore start from a
 * cleared state, and the calls made between executions are where whatever throwPendingError checks
 * can surface. The class keeps no state of its own beyond an unused revision marker, and behaviour
 * is otherwise that of BaseStatement.
 */
package com.welrovo.jdbc.mongodb.base;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;

public class CheckedStatement extends BaseStatement {

    /**
     * Revision keyword placeholder; nothing in this class reads it.
     */
    private static String footprint = "$Revision$";

    /**
     * Constructor.
     */
    public CheckedStatement() {
        // Builds an unbound statement; the connection and result-set settings are left to the base
        // class defaults.
        super();
    }

    /*
    * (non Javadoc)
    * @see BaseStatement#BaseStatement(BaseConnection, int, int, int)
    */
    public CheckedStatement(BaseConnection con, int rsType, int rsConcurrency, int rsHoldability) throws SQLException {
        // Passes the connection and the result-set type, concurrency and holdability straight to
        // the base class, which may throw SQLException while setting them up.
        super(con, rsType, rsConcurrency, rsHoldability);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Connection getConnection() throws SQLException {
        // Getting the connection is gated like any other accessor, so a pending state makes even
        // this call throw before the connection is returned.
        throwPendingError();
        return super.getConnection();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getFetchSize() throws SQLException {
        throwPendingError();
        return super.getFetchSize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFetchSize(int rows) throws SQLException {
        throwPendingError();
        super.setFetchSize(rows);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMaxFieldSize() throws SQLException {
        throwPendingError();
        return super.getMaxFieldSize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMaxFieldSize(int max) throws SQLException {
        throwPendingError();
        super.setMaxFieldSize(max);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMaxRows() throws SQLException {
        throwPendingError();
        return super.getMaxRows();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMaxRows(int max) throws SQLException {
        throwPendingError();
        super.setMaxRows(max);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getQueryTimeout() throws SQLException {
        throwPendingError();
        return super.getQueryTimeout();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
        throwPendingError();
        super.setQueryTimeout(seconds);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResultSet getResultSet() throws SQLException {
        throwPendingError();
        return super.getResultSet();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCursorName(String name) throws SQLException {
        throwPendingError();
        super.setCursorName(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
        throwPendingError();
        super.setEscapeProcessing(enable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getFetchDirection() throws SQLException {
        throwPendingError();
        return super.getFetchDirection();
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        // Same check-then-delegate pattern as the other setters, applied before the direction
        // value reaches the base class.
        throwPendingError();
        super.setFetchDirection(direction);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getResultSetType() throws SQLException {
        throwPendingError();
        return super.getResultSetType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getResultSetConcurrency() throws SQLException {
        throwPendingError();
        return super.getResultSetConcurrency();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLongDataCacheSize(int cacheSize) throws SQLException {
        throwPendingError();
        super.setLongDataCacheSize(cacheSize);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLongDataCacheSize() throws SQLException {
        throwPendingError();
        return super.getLongDataCacheSize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SQLWarning getWarnings() throws SQLException {
        throwPendingError();
        return super.getWarnings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearWarnings() throws SQLException {
        throwPendingError();
        super.clearWarnings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws SQLException {
        // The check runs before super.close, so if throwPendingError throws, the base close is
        // never reached for this call.
        throwPendingError();
        super.close();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute(String sql) throws SQLException {
        // Clearing comes first so a new execution is not blocked by state left over from an
        // earlier call; if the order were reversed, the next accessor after this execute could
        // still see the old state.
        clearPendingError();
        return super.execute(sql);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        clearPendingError();
        return super.executeQuery(sql);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int executeUpdate(String sql) throws SQLException {
        clearPendingError();
        return super.executeUpdate(sql);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getUpdateCount() throws SQLException {
        // Reads the count produced by the last execution only after the pending check, so a result
        // reported here follows the same gate as getResultSet and getMoreResults.
        throwPendingError();
        return super.getUpdateCount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int[] executeBatch() throws SQLException {
        // Treated as an execution: the pending state is cleared before the queued batch runs,
        // whereas addBatch and clearBatch are gated.
        clearPendingError();
        return super.executeBatch();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getMoreResults() throws SQLException {
        throwPendingError();
        return super.getMoreResults();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addBatch(String sql) throws SQLException {
        // Queuing a statement is not an execution, so it is checked rather than cleared; batch
        // contents only run once executeBatch is called.
        throwPendingError();
        super.addBatch(sql);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearBatch() throws SQLException {
        throwPendingError();
        super.clearBatch();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel() throws SQLException {
        // Cancel goes through the same check, so it cannot reach the base implementation while the
        // pending check throws.
        throwPendingError();
        super.cancel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getMoreResults(int current) throws SQLException {
        throwPendingError();
        return super.getMoreResults(current);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        throwPendingError();
        return super.getGeneratedKeys();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        // Every executeUpdate overload, with or without key or column arguments, clears first,
        // matching the plain execute paths.
        clearPendingError();
        return super.executeUpdate(sql, autoGeneratedKeys);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int executeUpdate(String sql, int columnIndexes[]) throws SQLException {
        clearPendingError();
        return super.executeUpdate(sql, columnIndexes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int executeUpdate(String sql, String columnNames[]) throws SQLException {
        clearPendingError();
        return super.executeUpdate(sql, columnNames);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        clearPendingError();
        return super.execute(sql, autoGeneratedKeys);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute(String sql, int columnIndexes[]) throws SQLException {
        clearPendingError();
        return super.execute(sql, columnIndexes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute(String sql, String columnNames[]) throws SQLException {
        // Last of the execute overloads; all six execute and executeUpdate variants here share the
        // clear-then-delegate order.
        clearPendingError();
        return super.execute(sql, columnNames);
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        // Holdability is read through the same gate as the result-set type and concurrency
        // getters.
        throwPendingError();
        return super.getResultSetHoldability();
    }

}
