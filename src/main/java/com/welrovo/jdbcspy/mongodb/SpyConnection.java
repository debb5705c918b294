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

    protected Connection target;
    protected SpyLogger logger;
    private int id;

    public SpyConnection(Connection target, SpyLogger logger) {
        this.target = target;
        this.logger = logger;
        id = ++idCounter;
    }

    @Override
    public String toString() {
        return "Connection[" + id + "]";
    }

    private static int idCounter = 0;

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || target.isWrapperFor(iface);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return iface.isInstance(this) ? iface.cast(this) : target.unwrap(iface);
    }

    @Override
    public void abort(java.util.concurrent.Executor p0) throws SQLException {
        logger.println("\n" + this + ".abort(java.util.concurrent.Executor p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        try {
            target.abort(p0);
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
            target.close();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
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
        logger.println("OK");
    }

    @Override
    public Array createArrayOf(String p0, Object[] p1) throws SQLException {
        logger.println("\n" + this + ".createArrayOf(String p0, Object[] p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        Array result;
        try {
            result = target.createArrayOf(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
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
        logger.onClose();
        Statement spy = new SpyStatement(result, logger, this);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public Statement createStatement(int p0, int p1, int p2) throws SQLException {
        logger.println("\n" + this + ".createStatement(int p0, int p1, int p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        Statement result;
        try {
            result = target.createStatement(p0, p1, p2);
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
    public Statement createStatement(int p0, int p1) throws SQLException {
        logger.println("\n" + this + ".createStatement(int p0, int p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        Statement result;
        try {
            result = target.createStatement(p0, p1);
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
    public Struct createStruct(String p0, Object[] p1) throws SQLException {
        logger.println("\n" + this + ".createStruct(String p0, Object[] p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        Struct result;
        try {
            result = target.createStruct(p0, p1);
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
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public String getClientInfo(String p0) throws SQLException {
        logger.println("\n" + this + ".getClientInfo(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        String result;
        try {
            result = target.getClientInfo(p0);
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
    public boolean isValid(int p0) throws SQLException {
        logger.println("\n" + this + ".isValid(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        boolean result;
        try {
            result = target.isValid(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public String nativeSQL(String p0) throws SQLException {
        logger.println("\n" + this + ".nativeSQL(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        String result;
        try {
            result = target.nativeSQL(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public CallableStatement prepareCall(String p0, int p1, int p2, int p3) throws SQLException {
        logger.println("\n" + this + ".prepareCall(String p0, int p1, int p2, int p3)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.println("p3 = " + p3);
        logger.onInit();
        CallableStatement result;
        try {
            result = target.prepareCall(p0, p1, p2, p3);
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
    public CallableStatement prepareCall(String p0, int p1, int p2) throws SQLException {
        logger.println("\n" + this + ".prepareCall(String p0, int p1, int p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        CallableStatement result;
        try {
            result = target.prepareCall(p0, p1, p2);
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
    public CallableStatement prepareCall(String p0) throws SQLException {
        logger.println("\n" + this + ".prepareCall(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        CallableStatement result;
        try {
            result = target.prepareCall(p0);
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
    public PreparedStatement prepareStatement(String p0, int[] p1) throws SQLException {
        logger.println("\n" + this + ".prepareStatement(String p0, int[] p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        PreparedStatement result;
        try {
            result = target.prepareStatement(p0, p1);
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
    public PreparedStatement prepareStatement(String p0, String[] p1) throws SQLException {
        logger.println("\n" + this + ".prepareStatement(String p0, String[] p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        PreparedStatement result;
        try {
            result = target.prepareStatement(p0, p1);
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
    public PreparedStatement prepareStatement(String p0, int p1, int p2, int p3) throws SQLException {
        logger.println("\n" + this + ".prepareStatement(String p0, int p1, int p2, int p3)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.println("p3 = " + p3);
        logger.onInit();
        PreparedStatement result;
        try {
            result = target.prepareStatement(p0, p1, p2, p3);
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
    public PreparedStatement prepareStatement(String p0, int p1, int p2) throws SQLException {
        logger.println("\n" + this + ".prepareStatement(String p0, int p1, int p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        PreparedStatement result;
        try {
            result = target.prepareStatement(p0, p1, p2);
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
    public PreparedStatement prepareStatement(String p0, int p1) throws SQLException {
        logger.println("\n" + this + ".prepareStatement(String p0, int p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        PreparedStatement result;
        try {
            result = target.prepareStatement(p0, p1);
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
    public PreparedStatement prepareStatement(String p0) throws SQLException {
        logger.println("\n" + this + ".prepareStatement(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        PreparedStatement result;
        try {
            result = target.prepareStatement(p0);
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
    public void releaseSavepoint(Savepoint p0) throws SQLException {
        logger.println("\n" + this + ".releaseSavepoint(Savepoint p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        try {
            target.releaseSavepoint(p0);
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
    public void rollback(Savepoint p0) throws SQLException {
        logger.println("\n" + this + ".rollback(Savepoint p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        try {
            target.rollback(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setAutoCommit(boolean p0) throws SQLException {
        logger.println("\n" + this + ".setAutoCommit(boolean p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        try {
            target.setAutoCommit(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setCatalog(String p0) throws SQLException {
        logger.println("\n" + this + ".setCatalog(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        try {
            target.setCatalog(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setClientInfo(String p0, String p1) throws SQLClientInfoException {
        logger.println("\n" + this + ".setClientInfo(String p0, String p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.setClientInfo(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            SQLException x = logger.sqlException(e);
            throw x instanceof SQLClientInfoException ? (SQLClientInfoException) x
                    : new SQLClientInfoException(x.getMessage(), x.getSQLState(), null, x);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setClientInfo(Properties p0) throws SQLClientInfoException {
        logger.println("\n" + this + ".setClientInfo(Properties p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        try {
            target.setClientInfo(p0);
        } catch (Throwable e) {
            logger.onClose();
            SQLException x = logger.sqlException(e);
            throw x instanceof SQLClientInfoException ? (SQLClientInfoException) x
                    : new SQLClientInfoException(x.getMessage(), x.getSQLState(), null, x);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setHoldability(int p0) throws SQLException {
        logger.println("\n" + this + ".setHoldability(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        try {
            target.setHoldability(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setNetworkTimeout(java.util.concurrent.Executor p0, int p1) throws SQLException {
        logger.println("\n" + this + ".setNetworkTimeout(java.util.concurrent.Executor p0, int p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.setNetworkTimeout(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setReadOnly(boolean p0) throws SQLException {
        logger.println("\n" + this + ".setReadOnly(boolean p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        try {
            target.setReadOnly(p0);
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
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Savepoint setSavepoint(String p0) throws SQLException {
        logger.println("\n" + this + ".setSavepoint(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        Savepoint result;
        try {
            result = target.setSavepoint(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public void setSchema(String p0) throws SQLException {
        logger.println("\n" + this + ".setSchema(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        try {
            target.setSchema(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setTransactionIsolation(int p0) throws SQLException {
        logger.println("\n" + this + ".setTransactionIsolation(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        try {
            target.setTransactionIsolation(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> p0) throws SQLException {
        logger.println("\n" + this + ".setTypeMap(Map<String, Class<?>> p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        try {
            target.setTypeMap(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }
}
