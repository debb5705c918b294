/*
 * Stands between the application and a driver Connection and logs each call. Every method except
 * isWrapperFor and unwrap follows one pattern: a blank line and the call with its parameter
 * signature, one "pN = value" line per argument, logger.onInit, the forwarded call, logger.onClose
 * on both the normal and the failing path, then "OK" or "OK (result)". A failure is thrown as
 * whatever logger.sqlException makes of it. Statements come back as SpyStatement,
 * SpyPreparedStatement or SpyCallableStatement on this logger and connection, blobs and clobs pass
 * through logger.wrapIfEnabled, and every other result is returned as the driver gave it.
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
 * Spy implementation of Connection: logs each call with its arguments and its result or
 * exception. The statements it creates are spies on the same logger.
 */
public class SpyConnection implements Connection {

    private static String footprint = "$Revision$";

    /**
     * The driver connection every call is forwarded to; it and logger are protected, so subclasses
     * reach both.
     */
    protected Connection target;
    /**
     * Handed to every statement this connection creates, so their calls land in the same log.
     */
    protected SpyLogger logger;
    /**
     * Taken from the static idCounter at construction: the first connection is Connection[1], the
     * next Connection[2], in creation order.
     */
    private int id;

    /**
     * Spies made directly and spies made through SpyClassUtility.wrapConnection draw on the same
     * counter, so their numbers follow the order in which they were built.
     */
    public SpyConnection(Connection target, SpyLogger logger) {
        this.target = target;
        this.logger = logger;
        id = ++idCounter;
    }

    @Override
    public String toString() {
        // This name starts every log line written for the connection, for example
        // "Connection[3].commit()".
        return "Connection[" + id + "]";
    }

    private static int idCounter = 0;

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Not logged. True when the spy itself implements iface, for example Connection or
        // SpyConnection; otherwise the driver connection decides.
        return iface.isInstance(this) || target.isWrapperFor(iface);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Not logged. A request the spy itself satisfies returns the spy, so
        // unwrap(Connection.class) gives this and not the driver connection; any other interface
        // is unwrapped by target.
        return iface.isInstance(this) ? iface.cast(this) : target.unwrap(iface);
    }

    @Override
    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        logger.println("\n" + this + ".abort(java.util.concurrent.Executor p0)");
        // The executor appears in the log through its own toString.
        logger.println("p0 = " + executor);
        // onInit is called only once the call and its arguments are in the log, and onClose only
        // after the driver has returned or thrown.
        logger.onInit();
        try {
            target.abort(executor);
        } catch (Throwable e) {
            // The bracket is closed before the failure is converted, so no path leaves an onInit
            // without its onClose.
            logger.onClose();
            // Errors as well as exceptions are caught; whatever was thrown, the caller gets what
            // logger.sqlException returns.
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
            target.clearWarnings();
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
            // The spy keeps target after close, so later calls are still forwarded and logged, and
            // the driver decides how they fail.
            target.close();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // OK is logged only after target.close() returned without throwing.
        logger.println("OK");
    }

    @Override
    public void commit() throws SQLException {
        logger.println("\n" + this + ".commit()");
        logger.onInit();
        try {
            target.commit();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // A commit that fails shows as a call line with no OK after it, since the exception leaves
        // before this println.
        logger.println("OK");
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        logger.println("\n" + this + ".createArrayOf(String p0, Object[] p1)");
        logger.println("p0 = " + typeName);
        // Arrays are joined to the text through Object.toString, so this line shows the array's
        // type and hash code, not its elements.
        logger.println("p1 = " + elements);
        logger.onInit();
        Array result;
        try {
            result = target.createArrayOf(typeName, elements);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // The driver's Array is returned unwrapped, so calls on it are not logged.
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Blob createBlob() throws SQLException {
        logger.println("\n" + this + ".createBlob()");
        logger.onInit();
        Blob result;
        try {
            result = target.createBlob();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // Wrapping happens after onClose, outside the bracket. The cast means wrapIfEnabled must
        // give back a Blob when handed one, and the log shows the object it actually returned.
        Blob spy = (Blob) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public Clob createClob() throws SQLException {
        logger.println("\n" + this + ".createClob()");
        logger.onInit();
        Clob result;
        try {
            result = target.createClob();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // Same wrapping as createBlob, for a Clob.
        Clob spy = (Clob) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public NClob createNClob() throws SQLException {
        logger.println("\n" + this + ".createNClob()");
        logger.onInit();
        NClob result;
        try {
            result = target.createNClob();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // Unlike createClob, the NClob is not passed through wrapIfEnabled, even though NClob
        // extends Clob.
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        logger.println("\n" + this + ".createSQLXML()");
        logger.onInit();
        SQLXML result;
        try {
            result = target.createSQLXML();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // Returned as the driver made it, so calls on the SQLXML object are not logged.
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Statement createStatement() throws SQLException {
        logger.println("\n" + this + ".createStatement()");
        logger.onInit();
        Statement result;
        try {
            result = target.createStatement();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        // onClose runs before the spy statement is built, so building it lies outside the bracket.
        logger.onClose();
        // The spy statement gets the shared logger and this spy connection rather than the driver
        // one, and it is the spy's name that the OK line shows.
        Statement spy = new SpyStatement(result, logger, this);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        logger.println("\n" + this + ".createStatement(int p0, int p1, int p2)");
        // Type, concurrency and holdability are logged as raw ints, for example 1003 for
        // ResultSet.TYPE_FORWARD_ONLY.
        logger.println("p0 = " + resultSetType);
        logger.println("p1 = " + resultSetConcurrency);
        logger.println("p2 = " + resultSetHoldability);
        logger.onInit();
        Statement result;
        try {
            result = target.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        Statement spy = new SpyStatement(result, logger, this);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        logger.println("\n" + this + ".createStatement(int p0, int p1)");
        logger.println("p0 = " + resultSetType);
        logger.println("p1 = " + resultSetConcurrency);
        logger.onInit();
        Statement result;
        try {
            // The driver alone decides whether it accepts this type and concurrency pair; a
            // refusal arrives here as the caught failure.
            result = target.createStatement(resultSetType, resultSetConcurrency);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        Statement spy = new SpyStatement(result, logger, this);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        logger.println("\n" + this + ".createStruct(String p0, Object[] p1)");
        logger.println("p0 = " + typeName);
        // The attributes are logged by array identity, and the Struct is handed back unwrapped.
        logger.println("p1 = " + attributes);
        logger.onInit();
        Struct result;
        try {
            result = target.createStruct(typeName, attributes);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        logger.println("\n" + this + ".getAutoCommit()");
        logger.onInit();
        boolean result;
        try {
            result = target.getAutoCommit();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        // Primitive results are boxed into the OK line: a connection in auto-commit mode logs "OK
        // (true)".
        return result;
    }

    @Override
    public String getCatalog() throws SQLException {
        logger.println("\n" + this + ".getCatalog()");
        logger.onInit();
        String result;
        try {
            result = target.getCatalog();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        // A null catalog logs as "OK (null)" and is returned as null.
        return result;
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        logger.println("\n" + this + ".getClientInfo()");
        logger.onInit();
        Properties result;
        try {
            result = target.getClientInfo();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // Properties print through Hashtable.toString, so every name and value appears, for
        // example "OK ({ApplicationName=app})".
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        logger.println("\n" + this + ".getClientInfo(String p0)");
        // The property name is logged before the lookup, so it stays in the log when the lookup
        // fails.
        logger.println("p0 = " + name);
        logger.onInit();
        String result;
        try {
            result = target.getClientInfo(name);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getHoldability() throws SQLException {
        logger.println("\n" + this + ".getHoldability()");
        logger.onInit();
        int result;
        try {
            result = target.getHoldability();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        logger.println("\n" + this + ".getMetaData()");
        logger.onInit();
        DatabaseMetaData result;
        try {
            result = target.getMetaData();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // Database metadata is not wrapped, so calls on it, such as getTables, are not logged.
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        logger.println("\n" + this + ".getNetworkTimeout()");
        logger.onInit();
        int result;
        try {
            result = target.getNetworkTimeout();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // The timeout is logged in milliseconds as the driver returns it; under the JDBC contract
        // 0 means no limit.
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public String getSchema() throws SQLException {
        logger.println("\n" + this + ".getSchema()");
        logger.onInit();
        String result;
        try {
            result = target.getSchema();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        logger.println("\n" + this + ".getTransactionIsolation()");
        logger.onInit();
        int result;
        try {
            result = target.getTransactionIsolation();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // The isolation level is logged as its int, for example 2 for
        // Connection.TRANSACTION_READ_COMMITTED.
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        logger.println("\n" + this + ".getTypeMap()");
        logger.onInit();
        Map<String, Class<?>> result;
        try {
            result = target.getTypeMap();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // The map prints through its own toString, listing each SQL type name with its class.
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        logger.println("\n" + this + ".getWarnings()");
        logger.onInit();
        SQLWarning result;
        try {
            result = target.getWarnings();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // A SQLWarning prints through Throwable.toString, which gives class name and message of
        // the first warning only; when there are none the line reads "OK (null)".
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isClosed() throws SQLException {
        logger.println("\n" + this + ".isClosed()");
        logger.onInit();
        boolean result;
        try {
            result = target.isClosed();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // isClosed is logged like any other call, so each check adds a call line and an OK line.
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        logger.println("\n" + this + ".isReadOnly()");
        logger.onInit();
        boolean result;
        try {
            result = target.isReadOnly();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        logger.println("\n" + this + ".isValid(int p0)");
        // Under the JDBC contract the timeout is in seconds; the answer is logged as OK (true) or
        // OK (false).
        logger.println("p0 = " + timeout);
        logger.onInit();
        boolean result;
        try {
            result = target.isValid(timeout);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        logger.println("\n" + this + ".nativeSQL(String p0)");
        logger.println("p0 = " + sql);
        logger.onInit();
        String result;
        try {
            result = target.nativeSQL(sql);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // Both the SQL given and the driver's native form end up in the log, so any rewriting by
        // the driver can be seen by comparing the p0 line with this one.
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        logger.println("\n" + this + ".prepareCall(String p0, int p1, int p2, int p3)");
        // The SQL text is logged as it is, without quotes, on its own p0 line.
        logger.println("p0 = " + sql);
        logger.println("p1 = " + resultSetType);
        logger.println("p2 = " + resultSetConcurrency);
        logger.println("p3 = " + resultSetHoldability);
        logger.onInit();
        CallableStatement result;
        try {
            result = target.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // Every prepareCall form wraps the driver's statement in SpyCallableStatement on the
        // shared logger and this spy connection.
        CallableStatement spy = new SpyCallableStatement(result, logger, this);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        logger.println("\n" + this + ".prepareCall(String p0, int p1, int p2)");
        logger.println("p0 = " + sql);
        logger.println("p1 = " + resultSetType);
        logger.println("p2 = " + resultSetConcurrency);
        logger.onInit();
        CallableStatement result;
        try {
            result = target.prepareCall(sql, resultSetType, resultSetConcurrency);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        CallableStatement spy = new SpyCallableStatement(result, logger, this);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        logger.println("\n" + this + ".prepareCall(String p0)");
        logger.println("p0 = " + sql);
        logger.onInit();
        CallableStatement result;
        try {
            result = target.prepareCall(sql);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        CallableStatement spy = new SpyCallableStatement(result, logger, this);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        logger.println("\n" + this + ".prepareStatement(String p0, int[] p1)");
        logger.println("p0 = " + sql);
        // Column indexes are logged by array identity, so the log does not show which columns were
        // asked for.
        logger.println("p1 = " + columnIndexes);
        logger.onInit();
        PreparedStatement result;
        try {
            result = target.prepareStatement(sql, columnIndexes);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // Every prepareStatement form returns SpyPreparedStatement on the shared logger and this
        // spy connection.
        PreparedStatement spy = new SpyPreparedStatement(result, logger, this);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        logger.println("\n" + this + ".prepareStatement(String p0, String[] p1)");
        logger.println("p0 = " + sql);
        // Column names likewise show only as an array reference.
        logger.println("p1 = " + columnNames);
        logger.onInit();
        PreparedStatement result;
        try {
            result = target.prepareStatement(sql, columnNames);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        PreparedStatement spy = new SpyPreparedStatement(result, logger, this);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        logger.println("\n" + this + ".prepareStatement(String p0, int p1, int p2, int p3)");
        logger.println("p0 = " + sql);
        logger.println("p1 = " + resultSetType);
        logger.println("p2 = " + resultSetConcurrency);
        logger.println("p3 = " + resultSetHoldability);
        logger.onInit();
        PreparedStatement result;
        try {
            result = target.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        PreparedStatement spy = new SpyPreparedStatement(result, logger, this);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        logger.println("\n" + this + ".prepareStatement(String p0, int p1, int p2)");
        logger.println("p0 = " + sql);
        logger.println("p1 = " + resultSetType);
        logger.println("p2 = " + resultSetConcurrency);
        logger.onInit();
        PreparedStatement result;
        try {
            result = target.prepareStatement(sql, resultSetType, resultSetConcurrency);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        PreparedStatement spy = new SpyPreparedStatement(result, logger, this);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        logger.println("\n" + this + ".prepareStatement(String p0, int p1)");
        logger.println("p0 = " + sql);
        logger.println("p1 = " + autoGeneratedKeys);
        logger.onInit();
        PreparedStatement result;
        try {
            result = target.prepareStatement(sql, autoGeneratedKeys);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        PreparedStatement spy = new SpyPreparedStatement(result, logger, this);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        logger.println("\n" + this + ".prepareStatement(String p0)");
        logger.println("p0 = " + sql);
        logger.onInit();
        PreparedStatement result;
        try {
            result = target.prepareStatement(sql);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        PreparedStatement spy = new SpyPreparedStatement(result, logger, this);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        logger.println("\n" + this + ".releaseSavepoint(Savepoint p0)");
        // The savepoint prints through its own toString, the same text the OK line of the
        // setSavepoint call that made it showed.
        logger.println("p0 = " + savepoint);
        logger.onInit();
        try {
            target.releaseSavepoint(savepoint);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void rollback() throws SQLException {
        logger.println("\n" + this + ".rollback()");
        logger.onInit();
        try {
            target.rollback();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        logger.println("\n" + this + ".rollback(Savepoint p0)");
        logger.println("p0 = " + savepoint);
        logger.onInit();
        try {
            target.rollback(savepoint);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        logger.println("\n" + this + ".setAutoCommit(boolean p0)");
        // The new mode is logged before it is applied, so a refused change still shows the value
        // asked for.
        logger.println("p0 = " + autoCommit);
        logger.onInit();
        try {
            target.setAutoCommit(autoCommit);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        logger.println("\n" + this + ".setCatalog(String p0)");
        // A null catalog is logged as "p0 = null" and passed on as null.
        logger.println("p0 = " + catalog);
        logger.onInit();
        try {
            target.setCatalog(catalog);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        logger.println("\n" + this + ".setClientInfo(String p0, String p1)");
        logger.println("p0 = " + name);
        logger.println("p1 = " + value);
        logger.onInit();
        try {
            target.setClientInfo(name, value);
        } catch (Throwable e) {
            logger.onClose();
            // setClientInfo may throw only SQLClientInfoException, so a converted exception of
            // another type is wrapped again, keeping its message and SQLState, with a null map of
            // failed properties and the converted exception as cause.
            SQLException x = logger.sqlException(e);
            throw x instanceof SQLClientInfoException ? (SQLClientInfoException) x
                    : new SQLClientInfoException(x.getMessage(), x.getSQLState(), null, x);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        logger.println("\n" + this + ".setClientInfo(Properties p0)");
        logger.println("p0 = " + properties);
        logger.onInit();
        try {
            target.setClientInfo(properties);
        } catch (Throwable e) {
            logger.onClose();
            // Same wrapping as the single-property form; the whole Properties object was logged
            // before the call.
            SQLException x = logger.sqlException(e);
            throw x instanceof SQLClientInfoException ? (SQLClientInfoException) x
                    : new SQLClientInfoException(x.getMessage(), x.getSQLState(), null, x);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        logger.println("\n" + this + ".setHoldability(int p0)");
        // Under JDBC, holdability is ResultSet.HOLD_CURSORS_OVER_COMMIT (1) or
        // ResultSet.CLOSE_CURSORS_AT_COMMIT (2); the log shows only the number.
        logger.println("p0 = " + holdability);
        logger.onInit();
        try {
            target.setHoldability(holdability);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        logger.println("\n" + this + ".setNetworkTimeout(java.util.concurrent.Executor p0, int p1)");
        logger.println("p0 = " + executor);
        // Milliseconds, passed on to the driver as given; the executor is logged through its
        // toString.
        logger.println("p1 = " + milliseconds);
        logger.onInit();
        try {
            target.setNetworkTimeout(executor, milliseconds);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        logger.println("\n" + this + ".setReadOnly(boolean p0)");
        // Read-only mode is logged as true or false before the driver applies it.
        logger.println("p0 = " + readOnly);
        logger.onInit();
        try {
            target.setReadOnly(readOnly);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        logger.println("\n" + this + ".setSavepoint()");
        logger.onInit();
        Savepoint result;
        try {
            result = target.setSavepoint();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // The driver's Savepoint is returned unwrapped; its toString in the OK line is the only
        // record of it.
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        logger.println("\n" + this + ".setSavepoint(String p0)");
        // A named savepoint logs its name before creation and the driver's object after.
        logger.println("p0 = " + name);
        logger.onInit();
        Savepoint result;
        try {
            result = target.setSavepoint(name);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        logger.println("\n" + this + ".setSchema(String p0)");
        // The schema name is logged as given, before the driver checks it.
        logger.println("p0 = " + schema);
        logger.onInit();
        try {
            target.setSchema(schema);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        logger.println("\n" + this + ".setTransactionIsolation(int p0)");
        // The level is logged as its int constant, for example 8 for
        // Connection.TRANSACTION_SERIALIZABLE.
        logger.println("p0 = " + level);
        logger.onInit();
        try {
            target.setTransactionIsolation(level);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        // The generic type appears only in the logged signature text; the map itself prints on the
        // next line through its toString.
        logger.println("\n" + this + ".setTypeMap(Map<String, Class<?>> p0)");
        logger.println("p0 = " + map);
        logger.onInit();
        try {
            target.setTypeMap(map);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }
}
