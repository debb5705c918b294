/*
 * Wraps a JDBC Statement for a connection wrapper so that most calls follow one pattern: forward
 * to the physical statement in the statement field, and turn a NullPointerException from a cleared
 * field into an SQLException. Any SQLException from the driver is reported to the connection
 * wrapper before it is rethrown. Result sets from executeQuery, getGeneratedKeys and getResultSet
 * are registered with the connection wrapper and returned as BaseResultSetWrapper objects that
 * point back at this statement. The object becomes usable once initialize has stored both
 * references. Close and reset clear the delegate, after which calls report a closed statement and
 * isClosed answers true; close also tells the connection wrapper to drop the physical statement.
 */
package com.welrovo.jdbcx.mongodb.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;

/**
 * Statement of a logical connection: calls go to the physical statement, result sets are wrapped
 * for the connection wrapper, and every SQLException is first shown to the connection wrapper. A
 * null delegate means the statement was closed or reset.
 */
public class BaseStatementWrapper implements Statement {

    private static String footprint = "$Revision$";

    /**
     * Logical connection that created this statement. It receives each driver SQLException through
     * processSQLException, is told about new result sets and removed statements, and is what
     * getConnection returns.
     */
    protected BaseConnectionWrapper connectionWrapper;
    /**
     * Physical delegate. It is null before initialize, after reset and after a successful close;
     * the delegating methods rely on the NullPointerException from a null field to detect that
     * state.
     */
    protected Statement statement;

    /**
     * Leaves both fields null, so until initialize is called the object behaves as a closed
     * statement: getConnection throws and isClosed returns true.
     */
    public BaseStatementWrapper() {
    }

    public BaseStatementWrapper(BaseConnectionWrapper connectionWrapper, Statement statement) {
        // Initialize is public and not final, so a subclass override of it is what runs here,
        // before the subclass's own field initializers have run.
        initialize(connectionWrapper, statement);
    }

    /**
     * Only forwards to initializeStatement, so a reset wrapper can be bound to a new delegate and
     * connection without creating a new object.
     */
    public void initialize(BaseConnectionWrapper connectionWrapper, Statement statement) {
        initializeStatement(connectionWrapper, statement);
    }

    public void initializeStatement(BaseConnectionWrapper connectionWrapper, Statement statement) {
        // Both references are replaced together; nothing is closed or deregistered for a previous
        // delegate.
        this.connectionWrapper = connectionWrapper;
        this.statement = statement;
    }

    /** Drops the delegate; later calls fail as on a closed statement. */
    public void reset() {
        // Neither closes the physical statement nor removes it from the connection wrapper; those
        // steps are left to the caller of reset.
        statement = null;
    }

    protected SQLException statementClosedException() {
        // Builds a fresh exception on each call with SQLState HY010, the state every delegating
        // method reports when the delegate is null.
        return new SQLException("The statement has been closed.", "HY010");
    }

    protected ResultSet wrapResultSet(ResultSet resultSet) {
        // A null result, such as getResultSet when the current result is an update count, is
        // passed through without registering anything.
        if (resultSet == null) {
            return null;
        }
        // The raw result set is registered before wrapping, and each call creates a new wrapper.
        // Calling getResultSet twice therefore yields two distinct wrapper objects and two
        // addResultSet calls for the same physical result set.
        connectionWrapper.addResultSet(resultSet);
        return new BaseResultSetWrapper(this, resultSet, connectionWrapper);
    }

    @Override
    public void close() throws SQLException {
        // A local copy, so the finally block deregisters exactly the statement being closed; a
        // second close after a successful one returns at the null check without deregistering
        // again.
        Statement current = statement;
        if (current == null) {
            return;
        }
        // If the physical close throws, the error is reported and rethrown, but the statement is
        // still removed from the connection wrapper in finally. Reset is skipped in that case, so
        // the field keeps the delegate and a later close retries the physical close.
        try {
            current.close();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        } finally {
            connectionWrapper.removeStatement(current);
        }
        reset();
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Returns the logical connection wrapper rather than the delegate's connection, and only
        // while the delegate is set.
        if (statement == null) {
            throw statementClosedException();
        }
        return connectionWrapper;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Checks this wrapper's own types first, then asks the delegate. Once the delegate is null
        // it answers false instead of throwing, unlike unwrap. Example:
        // isWrapperFor(Statement.class) stays true even after close.
        return iface.isInstance(this) || (statement != null && statement.isWrapperFor(iface));
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Own types win, so unwrap(Statement.class) returns this wrapper rather than the physical
        // statement. Only an interface the wrapper does not implement reaches the delegate, and
        // only while it is set.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        if (statement == null) {
            throw statementClosedException();
        }
        return statement.unwrap(iface);
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        // Pattern shared by the delegating methods below: a null delegate surfaces as a
        // NullPointerException, which is translated into the closed-statement SQLException. A
        // driver SQLException goes to processSQLException first and is then rethrown unchanged.
        // The NullPointerException catch covers the whole call, so one thrown inside the delegate
        // is reported the same way.
        try {
            statement.addBatch(sql);
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void cancel() throws SQLException {
        try {
            statement.cancel();
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void clearBatch() throws SQLException {
        try {
            statement.clearBatch();
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void clearWarnings() throws SQLException {
        try {
            statement.clearWarnings();
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        try {
            statement.closeOnCompletion();
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        try {
            return statement.execute(sql, columnIndexes);
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        try {
            return statement.execute(sql, columnNames);
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        try {
            return statement.execute(sql, autoGeneratedKeys);
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        try {
            // Only the boolean is returned. A result set produced by execute is wrapped and
            // registered only when the caller fetches it through getResultSet.
            return statement.execute(sql);
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int[] executeBatch() throws SQLException {
        try {
            // The batch built by addBatch lives in the delegate, so addBatch, clearBatch and
            // executeBatch all act on the physical statement's list.
            return statement.executeBatch();
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        try {
            // The raw result set never reaches the caller. It is registered and wrapped by
            // wrapResultSet inside the same try, so both steps share this error handling.
            return wrapResultSet(statement.executeQuery(sql));
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        try {
            return statement.executeUpdate(sql, columnIndexes);
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        try {
            return statement.executeUpdate(sql, columnNames);
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        try {
            return statement.executeUpdate(sql, autoGeneratedKeys);
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        try {
            return statement.executeUpdate(sql);
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int getFetchDirection() throws SQLException {
        try {
            return statement.getFetchDirection();
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int getFetchSize() throws SQLException {
        try {
            return statement.getFetchSize();
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        try {
            // Generated keys come back registered and wrapped like query results; a null from the
            // delegate stays null.
            return wrapResultSet(statement.getGeneratedKeys());
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int getMaxFieldSize() throws SQLException {
        try {
            return statement.getMaxFieldSize();
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int getMaxRows() throws SQLException {
        try {
            return statement.getMaxRows();
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        try {
            // Moving to the next result may close the current one inside the delegate. A wrapper
            // from an earlier getResultSet stays registered with the connection wrapper, since
            // nothing here deregisters it.
            return statement.getMoreResults();
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean getMoreResults(int current) throws SQLException {
        try {
            // The flag, for example Statement.CLOSE_CURRENT_RESULT or
            // Statement.KEEP_CURRENT_RESULT, is passed through unchanged and decides in the
            // delegate what happens to open results.
            return statement.getMoreResults(current);
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        try {
            return statement.getQueryTimeout();
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        try {
            // Each call wraps whatever result the delegate currently holds; see wrapResultSet for
            // why repeated calls give distinct wrappers.
            return wrapResultSet(statement.getResultSet());
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        try {
            return statement.getResultSetConcurrency();
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        try {
            return statement.getResultSetHoldability();
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int getResultSetType() throws SQLException {
        try {
            return statement.getResultSetType();
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int getUpdateCount() throws SQLException {
        try {
            // A value of -1 from the delegate, which under JDBC means the current result is a
            // result set or there are no more results, is returned as is.
            return statement.getUpdateCount();
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        try {
            // The warning chain is the delegate's own and is not passed to processSQLException,
            // because it is returned rather than thrown.
            return statement.getWarnings();
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        try {
            return statement.isCloseOnCompletion();
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean isClosed() throws SQLException {
        try {
            // Of the methods with the NullPointerException catch, this is the only one that
            // returns instead of throwing. A null delegate counts as closed and gives true, so a
            // reset or closed wrapper can be probed without an exception.
            return statement.isClosed();
        } catch (NullPointerException e) {
            return true;
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean isPoolable() throws SQLException {
        try {
            return statement.isPoolable();
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void setCursorName(String name) throws SQLException {
        try {
            statement.setCursorName(name);
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
        try {
            statement.setEscapeProcessing(enable);
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        try {
            // Settings such as fetch direction, fetch size and row limits are stored only on the
            // delegate. The wrapper keeps no copy, so after reset and initialize with a new
            // delegate they are not carried over.
            statement.setFetchDirection(direction);
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        try {
            statement.setFetchSize(rows);
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException {
        try {
            statement.setMaxFieldSize(max);
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void setMaxRows(int max) throws SQLException {
        try {
            statement.setMaxRows(max);
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        try {
            statement.setPoolable(poolable);
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
        try {
            // The timeout in seconds goes to the delegate unchanged; range checks, such as for a
            // negative value, are left to it.
            statement.setQueryTimeout(seconds);
        } catch (NullPointerException e) {
            throw statementClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }
}
