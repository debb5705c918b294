/*
 * Puts a logging layer in front of a JDBC Statement: each call prints a header naming this
 * instance and method, prints its arguments as p0, p1 and so on, runs the forwarded call between
 * logger.onInit and logger.onClose, and ends with an OK line or with the exception built by
 * logger.sqlException. Methods that hand back a ResultSet pass the target's result set through
 * SpyClassUtility.wrapperFactory together with this statement, the same logger and the same spy
 * connection, and return what the factory builds. Fields are protected and set through initialize,
 * so a subclass can use the no-argument constructor and initialize afterwards. Among the Statement
 * methods, only getConnection, isWrapperFor and unwrap skip the onInit/onClose pair.
 */
package com.welrovo.jdbcspy.mongodb;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;

/**
 * Spy implementation of Statement: logs each call with its arguments and its result or exception,
 * and wraps the result sets it returns so they are logged too.
 */
public class SpyStatement implements Statement {

    private static String footprint = "$Revision$";

    /** The target statement; subclasses point it at their own target. */
    protected Statement statement;
    /**
     * Shared with every result-set spy created here, so their lines land in the same log.
     */
    protected SpyLogger logger;
    /**
     * Kept so getConnection can return the spy connection rather than asking the target, and
     * passed to each result-set spy.
     */
    protected SpyConnection connection;
    /**
     * Assigned in initialize rather than a constructor, so every call to initialize draws a fresh
     * number.
     */
    private int id;

    /**
     * Leaves every field null; initialize must run before any other method, since each of them
     * dereferences logger or statement.
     */
    public SpyStatement() {
    }

    public SpyStatement(Statement statement, SpyLogger logger, SpyConnection connection) {
        // Delegating keeps the one-step and two-step ways of building on a single assignment path
        // and a single id draw.
        initialize(statement, logger, connection);
    }

    public void initialize(Statement statement, SpyLogger logger, SpyConnection connection) {
        this.statement = statement;
        this.logger = logger;
        this.connection = connection;
        // Pre-increment: the first initialized statement is Statement[1]; this counter is separate
        // from the metadata spy's.
        id = ++idCounter;
    }

    @Override
    public String toString() {
        // Used in every header line, e.g. "Statement[4].close()".
        return "Statement[" + id + "]";
    }

    private static int idCounter = 0;

    @Override
    public Connection getConnection() throws SQLException {
        // Returns the stored spy connection without asking the target, so no onInit/onClose pair
        // surrounds it and nothing here can throw; the OK line shows the spy connection's
        // toString.
        logger.println("\n" + this + ".getConnection()");
        logger.println("OK (" + connection + ")");
        return connection;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Returns true at once for Statement or any other type this spy implements; only other
        // types reach the target, and the check is not logged.
        return iface.isInstance(this) || statement.isWrapperFor(iface);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // unwrap(Statement.class) returns this spy itself; to reach the driver's object a caller
        // has to ask for a type only the target implements.
        return iface.isInstance(this) ? iface.cast(this) : statement.unwrap(iface);
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        logger.println("\n" + this + ".addBatch(String p0)");
        // The SQL text is printed exactly as given; a null prints as "p0 = null" and is still
        // forwarded.
        logger.println("p0 = " + sql);
        logger.onInit();
        try {
            statement.addBatch(sql);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // Calls with no return value log a bare "OK".
        logger.println("OK");
    }

    @Override
    public void cancel() throws SQLException {
        logger.println("\n" + this + ".cancel()");
        logger.onInit();
        try {
            statement.cancel();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void clearBatch() throws SQLException {
        logger.println("\n" + this + ".clearBatch()");
        logger.onInit();
        try {
            statement.clearBatch();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void clearWarnings() throws SQLException {
        logger.println("\n" + this + ".clearWarnings()");
        logger.onInit();
        try {
            statement.clearWarnings();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void close() throws SQLException {
        logger.println("\n" + this + ".close()");
        logger.onInit();
        try {
            statement.close();
        } catch (Throwable e) {
            // Even when closing fails, onClose runs before the exception leaves, so the bracket
            // stays balanced.
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        logger.println("\n" + this + ".closeOnCompletion()");
        logger.onInit();
        try {
            statement.closeOnCompletion();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        logger.println("\n" + this + ".execute(String p0, int[] p1)");
        logger.println("p0 = " + sql);
        // Concatenating an int[] yields Java's type-and-hash text beginning "[I@" rather than the
        // indexes, so this line identifies the array object but not its values.
        logger.println("p1 = " + columnIndexes);
        logger.onInit();
        boolean result;
        try {
            result = statement.execute(sql, columnIndexes);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        logger.println("\n" + this + ".execute(String p0, String[] p1)");
        logger.println("p0 = " + sql);
        // The same holds for String[]: the line starts "[Ljava.lang.String;@" and shows no column
        // names.
        logger.println("p1 = " + columnNames);
        logger.onInit();
        boolean result;
        try {
            result = statement.execute(sql, columnNames);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        logger.println("\n" + this + ".execute(String p0, int p1)");
        logger.println("p0 = " + sql);
        logger.println("p1 = " + autoGeneratedKeys);
        logger.onInit();
        boolean result;
        try {
            result = statement.execute(sql, autoGeneratedKeys);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        logger.println("\n" + this + ".execute(String p0)");
        logger.println("p0 = " + sql);
        logger.onInit();
        boolean result;
        try {
            // The boolean is the target's own answer: true when the first result is a result set,
            // which the caller then fetches through getResultSet to receive it wrapped.
            result = statement.execute(sql);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int[] executeBatch() throws SQLException {
        logger.println("\n" + this + ".executeBatch()");
        logger.onInit();
        int[] result;
        try {
            result = statement.executeBatch();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // The update-count array prints in the same type-and-hash form as the other arrays, not as
        // its counts.
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        logger.println("\n" + this + ".executeQuery(String p0)");
        logger.println("p0 = " + sql);
        logger.onInit();
        ResultSet result;
        try {
            result = statement.executeQuery(sql);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        // onClose runs before the wrapping step, so the bracket covers only the target's
        // executeQuery.
        logger.onClose();
        // Wrapping sits outside the try, so an exception from the factory is not passed through
        // logger.sqlException and no second onClose follows; on success the OK line shows the
        // wrapper's toString, not the driver's result set.
        ResultSet spy = SpyClassUtility.wrapperFactory.createResultSet(this, result, logger, connection);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        logger.println("\n" + this + ".executeUpdate(String p0, int[] p1)");
        logger.println("p0 = " + sql);
        logger.println("p1 = " + columnIndexes);
        logger.onInit();
        int result;
        try {
            result = statement.executeUpdate(sql, columnIndexes);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        logger.println("\n" + this + ".executeUpdate(String p0, String[] p1)");
        logger.println("p0 = " + sql);
        logger.println("p1 = " + columnNames);
        logger.onInit();
        int result;
        try {
            result = statement.executeUpdate(sql, columnNames);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        logger.println("\n" + this + ".executeUpdate(String p0, int p1)");
        logger.println("p0 = " + sql);
        logger.println("p1 = " + autoGeneratedKeys);
        logger.onInit();
        int result;
        try {
            // The count returned is the target's, logged and returned unchanged, e.g. "OK (3)"
            // after an update touching three rows.
            result = statement.executeUpdate(sql, autoGeneratedKeys);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        logger.println("\n" + this + ".executeUpdate(String p0)");
        logger.println("p0 = " + sql);
        logger.onInit();
        int result;
        try {
            result = statement.executeUpdate(sql);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getFetchDirection() throws SQLException {
        logger.println("\n" + this + ".getFetchDirection()");
        logger.onInit();
        int result;
        try {
            result = statement.getFetchDirection();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getFetchSize() throws SQLException {
        logger.println("\n" + this + ".getFetchSize()");
        logger.onInit();
        int result;
        try {
            result = statement.getFetchSize();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        logger.println("\n" + this + ".getGeneratedKeys()");
        logger.onInit();
        ResultSet result;
        try {
            result = statement.getGeneratedKeys();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // Generated keys go through the same factory call as executeQuery, with the same ordering
        // of onClose before wrapping.
        ResultSet spy = SpyClassUtility.wrapperFactory.createResultSet(this, result, logger, connection);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public int getMaxFieldSize() throws SQLException {
        logger.println("\n" + this + ".getMaxFieldSize()");
        logger.onInit();
        int result;
        try {
            result = statement.getMaxFieldSize();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getMaxRows() throws SQLException {
        logger.println("\n" + this + ".getMaxRows()");
        logger.onInit();
        int result;
        try {
            result = statement.getMaxRows();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        logger.println("\n" + this + ".getMoreResults()");
        logger.onInit();
        boolean result;
        try {
            result = statement.getMoreResults();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean getMoreResults(int current) throws SQLException {
        logger.println("\n" + this + ".getMoreResults(int p0)");
        logger.println("p0 = " + current);
        logger.onInit();
        boolean result;
        try {
            // current is forwarded as given; a value such as Statement.CLOSE_CURRENT_RESULT
            // appears as the plain number 1.
            result = statement.getMoreResults(current);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        logger.println("\n" + this + ".getQueryTimeout()");
        logger.onInit();
        int result;
        try {
            result = statement.getQueryTimeout();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        logger.println("\n" + this + ".getResultSet()");
        logger.onInit();
        ResultSet result;
        try {
            result = statement.getResultSet();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // The factory is called on every getResultSet, including when the target reports no
        // current result, so what the caller receives in that case is whatever the factory builds
        // for it.
        ResultSet spy = SpyClassUtility.wrapperFactory.createResultSet(this, result, logger, connection);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        logger.println("\n" + this + ".getResultSetConcurrency()");
        logger.onInit();
        int result;
        try {
            result = statement.getResultSetConcurrency();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        logger.println("\n" + this + ".getResultSetHoldability()");
        logger.onInit();
        int result;
        try {
            result = statement.getResultSetHoldability();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getResultSetType() throws SQLException {
        logger.println("\n" + this + ".getResultSetType()");
        logger.onInit();
        int result;
        try {
            result = statement.getResultSetType();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getUpdateCount() throws SQLException {
        logger.println("\n" + this + ".getUpdateCount()");
        logger.onInit();
        int result;
        try {
            result = statement.getUpdateCount();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // A -1 from the target, meaning no update count is available, is logged as "OK (-1)" like
        // any other number.
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        logger.println("\n" + this + ".getWarnings()");
        logger.onInit();
        SQLWarning result;
        try {
            result = statement.getWarnings();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // A warning chain is printed through the first SQLWarning's toString, or as null when
        // there are none.
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        logger.println("\n" + this + ".isCloseOnCompletion()");
        logger.onInit();
        boolean result;
        try {
            result = statement.isCloseOnCompletion();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isClosed() throws SQLException {
        logger.println("\n" + this + ".isClosed()");
        logger.onInit();
        boolean result;
        try {
            result = statement.isClosed();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isPoolable() throws SQLException {
        logger.println("\n" + this + ".isPoolable()");
        logger.onInit();
        boolean result;
        try {
            result = statement.isPoolable();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public void setCursorName(String name) throws SQLException {
        logger.println("\n" + this + ".setCursorName(String p0)");
        // The cursor name is printed and forwarded unchanged, null included.
        logger.println("p0 = " + name);
        logger.onInit();
        try {
            statement.setCursorName(name);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
        logger.println("\n" + this + ".setEscapeProcessing(boolean p0)");
        logger.println("p0 = " + enable);
        logger.onInit();
        try {
            statement.setEscapeProcessing(enable);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        logger.println("\n" + this + ".setFetchDirection(int p0)");
        logger.println("p0 = " + direction);
        logger.onInit();
        try {
            statement.setFetchDirection(direction);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        logger.println("\n" + this + ".setFetchSize(int p0)");
        // rows is logged and forwarded unchanged; checking for negative values is left to the
        // target.
        logger.println("p0 = " + rows);
        logger.onInit();
        try {
            statement.setFetchSize(rows);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException {
        logger.println("\n" + this + ".setMaxFieldSize(int p0)");
        logger.println("p0 = " + max);
        logger.onInit();
        try {
            statement.setMaxFieldSize(max);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setMaxRows(int max) throws SQLException {
        logger.println("\n" + this + ".setMaxRows(int p0)");
        logger.println("p0 = " + max);
        logger.onInit();
        try {
            statement.setMaxRows(max);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        logger.println("\n" + this + ".setPoolable(boolean p0)");
        logger.println("p0 = " + poolable);
        logger.onInit();
        try {
            statement.setPoolable(poolable);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
        logger.println("\n" + this + ".setQueryTimeout(int p0)");
        // seconds is logged and forwarded as is, so 0 reaches the target unchanged and the target
        // decides its meaning.
        logger.println("p0 = " + seconds);
        logger.onInit();
        try {
            statement.setQueryTimeout(seconds);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // As with every other setter, the bare "OK" appears only after onClose, so its presence
        // confirms the target accepted the value.
        logger.println("OK");
    }
}
