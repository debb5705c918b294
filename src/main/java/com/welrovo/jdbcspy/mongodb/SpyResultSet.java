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
 * Spy implementation of ResultSet: logs each call with its arguments and its result or exception.
 * Streams and LOBs it returns are wrapped when the logger spies on them.
 */
public class SpyResultSet implements ResultSet {

    private static String footprint = "$Revision$";

    protected ResultSet target;
    protected SpyLogger logger;
    protected Statement statement;
    protected SpyConnection connection;
    private int id;

    public SpyResultSet() {
    }

    public SpyResultSet(Statement statement, ResultSet target, SpyLogger logger, SpyConnection connection) {
        initialize(statement, target, logger, connection);
    }

    public void initialize(Statement statement, ResultSet target, SpyLogger logger, SpyConnection connection) {
        this.statement = statement;
        this.target = target;
        this.logger = logger;
        this.connection = connection;
        id = ++idCounter;
    }

    @Override
    public String toString() {
        return "ResultSet[" + id + "]";
    }

    private static int idCounter = 0;

    @Override
    public Statement getStatement() throws SQLException {
        logger.println("\n" + this + ".getStatement()");
        logger.println("OK (" + statement + ")");
        return statement;
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        logger.println("\n" + this + ".getMetaData()");
        logger.onInit();
        ResultSetMetaData result;
        try {
            result = target.getMetaData();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        ResultSetMetaData spy = SpyClassUtility.wrapperFactory.createResultSetMetaData(result, logger);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || target.isWrapperFor(iface);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return iface.isInstance(this) ? iface.cast(this) : target.unwrap(iface);
    }

    @Override
    public boolean absolute(int p0) throws SQLException {
        logger.println("\n" + this + ".absolute(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        boolean result;
        try {
            result = target.absolute(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public void afterLast() throws SQLException {
        logger.println("\n" + this + ".afterLast()");
        logger.onInit();
        try {
            target.afterLast();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void beforeFirst() throws SQLException {
        logger.println("\n" + this + ".beforeFirst()");
        logger.onInit();
        try {
            target.beforeFirst();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        logger.println("\n" + this + ".cancelRowUpdates()");
        logger.onInit();
        try {
            target.cancelRowUpdates();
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
    public void deleteRow() throws SQLException {
        logger.println("\n" + this + ".deleteRow()");
        logger.onInit();
        try {
            target.deleteRow();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public int findColumn(String p0) throws SQLException {
        logger.println("\n" + this + ".findColumn(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        int result;
        try {
            result = target.findColumn(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean first() throws SQLException {
        logger.println("\n" + this + ".first()");
        logger.onInit();
        boolean result;
        try {
            result = target.first();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Array getArray(String p0) throws SQLException {
        logger.println("\n" + this + ".getArray(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        Array result;
        try {
            result = target.getArray(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Array getArray(int p0) throws SQLException {
        logger.println("\n" + this + ".getArray(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        Array result;
        try {
            result = target.getArray(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public InputStream getAsciiStream(String p0) throws SQLException {
        logger.println("\n" + this + ".getAsciiStream(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        InputStream result;
        try {
            result = target.getAsciiStream(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        InputStream spy = (InputStream) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public InputStream getAsciiStream(int p0) throws SQLException {
        logger.println("\n" + this + ".getAsciiStream(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        InputStream result;
        try {
            result = target.getAsciiStream(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        InputStream spy = (InputStream) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public BigDecimal getBigDecimal(String p0, int p1) throws SQLException {
        logger.println("\n" + this + ".getBigDecimal(String p0, int p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        BigDecimal result;
        try {
            result = target.getBigDecimal(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public BigDecimal getBigDecimal(String p0) throws SQLException {
        logger.println("\n" + this + ".getBigDecimal(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        BigDecimal result;
        try {
            result = target.getBigDecimal(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public BigDecimal getBigDecimal(int p0, int p1) throws SQLException {
        logger.println("\n" + this + ".getBigDecimal(int p0, int p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        BigDecimal result;
        try {
            result = target.getBigDecimal(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public BigDecimal getBigDecimal(int p0) throws SQLException {
        logger.println("\n" + this + ".getBigDecimal(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        BigDecimal result;
        try {
            result = target.getBigDecimal(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public InputStream getBinaryStream(String p0) throws SQLException {
        logger.println("\n" + this + ".getBinaryStream(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        InputStream result;
        try {
            result = target.getBinaryStream(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        InputStream spy = (InputStream) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public InputStream getBinaryStream(int p0) throws SQLException {
        logger.println("\n" + this + ".getBinaryStream(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        InputStream result;
        try {
            result = target.getBinaryStream(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        InputStream spy = (InputStream) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public Blob getBlob(String p0) throws SQLException {
        logger.println("\n" + this + ".getBlob(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        Blob result;
        try {
            result = target.getBlob(p0);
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
    public Blob getBlob(int p0) throws SQLException {
        logger.println("\n" + this + ".getBlob(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        Blob result;
        try {
            result = target.getBlob(p0);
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
    public boolean getBoolean(String p0) throws SQLException {
        logger.println("\n" + this + ".getBoolean(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        boolean result;
        try {
            result = target.getBoolean(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean getBoolean(int p0) throws SQLException {
        logger.println("\n" + this + ".getBoolean(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        boolean result;
        try {
            result = target.getBoolean(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public byte getByte(String p0) throws SQLException {
        logger.println("\n" + this + ".getByte(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        byte result;
        try {
            result = target.getByte(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public byte getByte(int p0) throws SQLException {
        logger.println("\n" + this + ".getByte(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        byte result;
        try {
            result = target.getByte(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public byte[] getBytes(String p0) throws SQLException {
        logger.println("\n" + this + ".getBytes(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        byte[] result;
        try {
            result = target.getBytes(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public byte[] getBytes(int p0) throws SQLException {
        logger.println("\n" + this + ".getBytes(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        byte[] result;
        try {
            result = target.getBytes(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Reader getCharacterStream(String p0) throws SQLException {
        logger.println("\n" + this + ".getCharacterStream(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        Reader result;
        try {
            result = target.getCharacterStream(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        Reader spy = (Reader) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public Reader getCharacterStream(int p0) throws SQLException {
        logger.println("\n" + this + ".getCharacterStream(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        Reader result;
        try {
            result = target.getCharacterStream(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        Reader spy = (Reader) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public Clob getClob(String p0) throws SQLException {
        logger.println("\n" + this + ".getClob(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        Clob result;
        try {
            result = target.getClob(p0);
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
    public Clob getClob(int p0) throws SQLException {
        logger.println("\n" + this + ".getClob(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        Clob result;
        try {
            result = target.getClob(p0);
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
    public int getConcurrency() throws SQLException {
        logger.println("\n" + this + ".getConcurrency()");
        logger.onInit();
        int result;
        try {
            result = target.getConcurrency();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public String getCursorName() throws SQLException {
        logger.println("\n" + this + ".getCursorName()");
        logger.onInit();
        String result;
        try {
            result = target.getCursorName();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Date getDate(String p0, Calendar p1) throws SQLException {
        logger.println("\n" + this + ".getDate(String p0, Calendar p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        Date result;
        try {
            result = target.getDate(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Date getDate(String p0) throws SQLException {
        logger.println("\n" + this + ".getDate(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        Date result;
        try {
            result = target.getDate(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Date getDate(int p0, Calendar p1) throws SQLException {
        logger.println("\n" + this + ".getDate(int p0, Calendar p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        Date result;
        try {
            result = target.getDate(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Date getDate(int p0) throws SQLException {
        logger.println("\n" + this + ".getDate(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        Date result;
        try {
            result = target.getDate(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public double getDouble(String p0) throws SQLException {
        logger.println("\n" + this + ".getDouble(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        double result;
        try {
            result = target.getDouble(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public double getDouble(int p0) throws SQLException {
        logger.println("\n" + this + ".getDouble(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        double result;
        try {
            result = target.getDouble(p0);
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
            result = target.getFetchDirection();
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
            result = target.getFetchSize();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public float getFloat(String p0) throws SQLException {
        logger.println("\n" + this + ".getFloat(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        float result;
        try {
            result = target.getFloat(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public float getFloat(int p0) throws SQLException {
        logger.println("\n" + this + ".getFloat(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        float result;
        try {
            result = target.getFloat(p0);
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
    public int getInt(String p0) throws SQLException {
        logger.println("\n" + this + ".getInt(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        int result;
        try {
            result = target.getInt(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getInt(int p0) throws SQLException {
        logger.println("\n" + this + ".getInt(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        int result;
        try {
            result = target.getInt(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public long getLong(String p0) throws SQLException {
        logger.println("\n" + this + ".getLong(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        long result;
        try {
            result = target.getLong(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public long getLong(int p0) throws SQLException {
        logger.println("\n" + this + ".getLong(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        long result;
        try {
            result = target.getLong(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Reader getNCharacterStream(String p0) throws SQLException {
        logger.println("\n" + this + ".getNCharacterStream(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        Reader result;
        try {
            result = target.getNCharacterStream(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        Reader spy = (Reader) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public Reader getNCharacterStream(int p0) throws SQLException {
        logger.println("\n" + this + ".getNCharacterStream(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        Reader result;
        try {
            result = target.getNCharacterStream(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        Reader spy = (Reader) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public NClob getNClob(String p0) throws SQLException {
        logger.println("\n" + this + ".getNClob(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        NClob result;
        try {
            result = target.getNClob(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public NClob getNClob(int p0) throws SQLException {
        logger.println("\n" + this + ".getNClob(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        NClob result;
        try {
            result = target.getNClob(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public String getNString(String p0) throws SQLException {
        logger.println("\n" + this + ".getNString(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        String result;
        try {
            result = target.getNString(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public String getNString(int p0) throws SQLException {
        logger.println("\n" + this + ".getNString(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        String result;
        try {
            result = target.getNString(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public <T> T getObject(String p0, Class<T> p1) throws SQLException {
        logger.println("\n" + this + ".getObject(String p0, Class<T> p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        T result;
        try {
            result = target.getObject(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Object getObject(String p0, Map<String, Class<?>> p1) throws SQLException {
        logger.println("\n" + this + ".getObject(String p0, Map<String, Class<?>> p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        Object result;
        try {
            result = target.getObject(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Object getObject(String p0) throws SQLException {
        logger.println("\n" + this + ".getObject(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        Object result;
        try {
            result = target.getObject(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public <T> T getObject(int p0, Class<T> p1) throws SQLException {
        logger.println("\n" + this + ".getObject(int p0, Class<T> p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        T result;
        try {
            result = target.getObject(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Object getObject(int p0, Map<String, Class<?>> p1) throws SQLException {
        logger.println("\n" + this + ".getObject(int p0, Map<String, Class<?>> p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        Object result;
        try {
            result = target.getObject(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Object getObject(int p0) throws SQLException {
        logger.println("\n" + this + ".getObject(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        Object result;
        try {
            result = target.getObject(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Ref getRef(String p0) throws SQLException {
        logger.println("\n" + this + ".getRef(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        Ref result;
        try {
            result = target.getRef(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Ref getRef(int p0) throws SQLException {
        logger.println("\n" + this + ".getRef(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        Ref result;
        try {
            result = target.getRef(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getRow() throws SQLException {
        logger.println("\n" + this + ".getRow()");
        logger.onInit();
        int result;
        try {
            result = target.getRow();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public RowId getRowId(String p0) throws SQLException {
        logger.println("\n" + this + ".getRowId(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        RowId result;
        try {
            result = target.getRowId(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public RowId getRowId(int p0) throws SQLException {
        logger.println("\n" + this + ".getRowId(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        RowId result;
        try {
            result = target.getRowId(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public SQLXML getSQLXML(String p0) throws SQLException {
        logger.println("\n" + this + ".getSQLXML(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        SQLXML result;
        try {
            result = target.getSQLXML(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public SQLXML getSQLXML(int p0) throws SQLException {
        logger.println("\n" + this + ".getSQLXML(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        SQLXML result;
        try {
            result = target.getSQLXML(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public short getShort(String p0) throws SQLException {
        logger.println("\n" + this + ".getShort(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        short result;
        try {
            result = target.getShort(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public short getShort(int p0) throws SQLException {
        logger.println("\n" + this + ".getShort(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        short result;
        try {
            result = target.getShort(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public String getString(String p0) throws SQLException {
        logger.println("\n" + this + ".getString(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        String result;
        try {
            result = target.getString(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public String getString(int p0) throws SQLException {
        logger.println("\n" + this + ".getString(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        String result;
        try {
            result = target.getString(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Time getTime(String p0, Calendar p1) throws SQLException {
        logger.println("\n" + this + ".getTime(String p0, Calendar p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        Time result;
        try {
            result = target.getTime(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Time getTime(String p0) throws SQLException {
        logger.println("\n" + this + ".getTime(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        Time result;
        try {
            result = target.getTime(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Time getTime(int p0, Calendar p1) throws SQLException {
        logger.println("\n" + this + ".getTime(int p0, Calendar p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        Time result;
        try {
            result = target.getTime(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Time getTime(int p0) throws SQLException {
        logger.println("\n" + this + ".getTime(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        Time result;
        try {
            result = target.getTime(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Timestamp getTimestamp(String p0, Calendar p1) throws SQLException {
        logger.println("\n" + this + ".getTimestamp(String p0, Calendar p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        Timestamp result;
        try {
            result = target.getTimestamp(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Timestamp getTimestamp(String p0) throws SQLException {
        logger.println("\n" + this + ".getTimestamp(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        Timestamp result;
        try {
            result = target.getTimestamp(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Timestamp getTimestamp(int p0, Calendar p1) throws SQLException {
        logger.println("\n" + this + ".getTimestamp(int p0, Calendar p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        Timestamp result;
        try {
            result = target.getTimestamp(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public Timestamp getTimestamp(int p0) throws SQLException {
        logger.println("\n" + this + ".getTimestamp(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        Timestamp result;
        try {
            result = target.getTimestamp(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getType() throws SQLException {
        logger.println("\n" + this + ".getType()");
        logger.onInit();
        int result;
        try {
            result = target.getType();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public URL getURL(String p0) throws SQLException {
        logger.println("\n" + this + ".getURL(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        URL result;
        try {
            result = target.getURL(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public URL getURL(int p0) throws SQLException {
        logger.println("\n" + this + ".getURL(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        URL result;
        try {
            result = target.getURL(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public InputStream getUnicodeStream(String p0) throws SQLException {
        logger.println("\n" + this + ".getUnicodeStream(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        InputStream result;
        try {
            result = target.getUnicodeStream(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        InputStream spy = (InputStream) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    @Override
    public InputStream getUnicodeStream(int p0) throws SQLException {
        logger.println("\n" + this + ".getUnicodeStream(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        InputStream result;
        try {
            result = target.getUnicodeStream(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        InputStream spy = (InputStream) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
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
    public void insertRow() throws SQLException {
        logger.println("\n" + this + ".insertRow()");
        logger.onInit();
        try {
            target.insertRow();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        logger.println("\n" + this + ".isAfterLast()");
        logger.onInit();
        boolean result;
        try {
            result = target.isAfterLast();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        logger.println("\n" + this + ".isBeforeFirst()");
        logger.onInit();
        boolean result;
        try {
            result = target.isBeforeFirst();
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
    public boolean isFirst() throws SQLException {
        logger.println("\n" + this + ".isFirst()");
        logger.onInit();
        boolean result;
        try {
            result = target.isFirst();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isLast() throws SQLException {
        logger.println("\n" + this + ".isLast()");
        logger.onInit();
        boolean result;
        try {
            result = target.isLast();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean last() throws SQLException {
        logger.println("\n" + this + ".last()");
        logger.onInit();
        boolean result;
        try {
            result = target.last();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        logger.println("\n" + this + ".moveToCurrentRow()");
        logger.onInit();
        try {
            target.moveToCurrentRow();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        logger.println("\n" + this + ".moveToInsertRow()");
        logger.onInit();
        try {
            target.moveToInsertRow();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public boolean next() throws SQLException {
        logger.println("\n" + this + ".next()");
        logger.onInit();
        boolean result;
        try {
            result = target.next();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean previous() throws SQLException {
        logger.println("\n" + this + ".previous()");
        logger.onInit();
        boolean result;
        try {
            result = target.previous();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public void refreshRow() throws SQLException {
        logger.println("\n" + this + ".refreshRow()");
        logger.onInit();
        try {
            target.refreshRow();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public boolean relative(int p0) throws SQLException {
        logger.println("\n" + this + ".relative(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        boolean result;
        try {
            result = target.relative(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        logger.println("\n" + this + ".rowDeleted()");
        logger.onInit();
        boolean result;
        try {
            result = target.rowDeleted();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean rowInserted() throws SQLException {
        logger.println("\n" + this + ".rowInserted()");
        logger.onInit();
        boolean result;
        try {
            result = target.rowInserted();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        logger.println("\n" + this + ".rowUpdated()");
        logger.onInit();
        boolean result;
        try {
            result = target.rowUpdated();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public void setFetchDirection(int p0) throws SQLException {
        logger.println("\n" + this + ".setFetchDirection(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        try {
            target.setFetchDirection(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void setFetchSize(int p0) throws SQLException {
        logger.println("\n" + this + ".setFetchSize(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        try {
            target.setFetchSize(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateArray(String p0, Array p1) throws SQLException {
        logger.println("\n" + this + ".updateArray(String p0, Array p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateArray(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateArray(int p0, Array p1) throws SQLException {
        logger.println("\n" + this + ".updateArray(int p0, Array p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateArray(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateAsciiStream(String p0, InputStream p1, int p2) throws SQLException {
        logger.println("\n" + this + ".updateAsciiStream(String p0, InputStream p1, int p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        try {
            target.updateAsciiStream(p0, p1, p2);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateAsciiStream(String p0, InputStream p1, long p2) throws SQLException {
        logger.println("\n" + this + ".updateAsciiStream(String p0, InputStream p1, long p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        try {
            target.updateAsciiStream(p0, p1, p2);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateAsciiStream(String p0, InputStream p1) throws SQLException {
        logger.println("\n" + this + ".updateAsciiStream(String p0, InputStream p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateAsciiStream(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateAsciiStream(int p0, InputStream p1, int p2) throws SQLException {
        logger.println("\n" + this + ".updateAsciiStream(int p0, InputStream p1, int p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        try {
            target.updateAsciiStream(p0, p1, p2);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateAsciiStream(int p0, InputStream p1, long p2) throws SQLException {
        logger.println("\n" + this + ".updateAsciiStream(int p0, InputStream p1, long p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        try {
            target.updateAsciiStream(p0, p1, p2);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateAsciiStream(int p0, InputStream p1) throws SQLException {
        logger.println("\n" + this + ".updateAsciiStream(int p0, InputStream p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateAsciiStream(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateBigDecimal(String p0, BigDecimal p1) throws SQLException {
        logger.println("\n" + this + ".updateBigDecimal(String p0, BigDecimal p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateBigDecimal(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateBigDecimal(int p0, BigDecimal p1) throws SQLException {
        logger.println("\n" + this + ".updateBigDecimal(int p0, BigDecimal p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateBigDecimal(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateBinaryStream(String p0, InputStream p1, int p2) throws SQLException {
        logger.println("\n" + this + ".updateBinaryStream(String p0, InputStream p1, int p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        try {
            target.updateBinaryStream(p0, p1, p2);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateBinaryStream(String p0, InputStream p1, long p2) throws SQLException {
        logger.println("\n" + this + ".updateBinaryStream(String p0, InputStream p1, long p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        try {
            target.updateBinaryStream(p0, p1, p2);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateBinaryStream(String p0, InputStream p1) throws SQLException {
        logger.println("\n" + this + ".updateBinaryStream(String p0, InputStream p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateBinaryStream(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateBinaryStream(int p0, InputStream p1, int p2) throws SQLException {
        logger.println("\n" + this + ".updateBinaryStream(int p0, InputStream p1, int p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        try {
            target.updateBinaryStream(p0, p1, p2);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateBinaryStream(int p0, InputStream p1, long p2) throws SQLException {
        logger.println("\n" + this + ".updateBinaryStream(int p0, InputStream p1, long p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        try {
            target.updateBinaryStream(p0, p1, p2);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateBinaryStream(int p0, InputStream p1) throws SQLException {
        logger.println("\n" + this + ".updateBinaryStream(int p0, InputStream p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateBinaryStream(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateBlob(String p0, InputStream p1, long p2) throws SQLException {
        logger.println("\n" + this + ".updateBlob(String p0, InputStream p1, long p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        try {
            target.updateBlob(p0, p1, p2);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateBlob(String p0, InputStream p1) throws SQLException {
        logger.println("\n" + this + ".updateBlob(String p0, InputStream p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateBlob(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateBlob(String p0, Blob p1) throws SQLException {
        logger.println("\n" + this + ".updateBlob(String p0, Blob p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateBlob(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateBlob(int p0, InputStream p1, long p2) throws SQLException {
        logger.println("\n" + this + ".updateBlob(int p0, InputStream p1, long p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        try {
            target.updateBlob(p0, p1, p2);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateBlob(int p0, InputStream p1) throws SQLException {
        logger.println("\n" + this + ".updateBlob(int p0, InputStream p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateBlob(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateBlob(int p0, Blob p1) throws SQLException {
        logger.println("\n" + this + ".updateBlob(int p0, Blob p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateBlob(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateBoolean(String p0, boolean p1) throws SQLException {
        logger.println("\n" + this + ".updateBoolean(String p0, boolean p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateBoolean(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateBoolean(int p0, boolean p1) throws SQLException {
        logger.println("\n" + this + ".updateBoolean(int p0, boolean p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateBoolean(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateByte(String p0, byte p1) throws SQLException {
        logger.println("\n" + this + ".updateByte(String p0, byte p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateByte(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateByte(int p0, byte p1) throws SQLException {
        logger.println("\n" + this + ".updateByte(int p0, byte p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateByte(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateBytes(String p0, byte[] p1) throws SQLException {
        logger.println("\n" + this + ".updateBytes(String p0, byte[] p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateBytes(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateBytes(int p0, byte[] p1) throws SQLException {
        logger.println("\n" + this + ".updateBytes(int p0, byte[] p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateBytes(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateCharacterStream(String p0, Reader p1, int p2) throws SQLException {
        logger.println("\n" + this + ".updateCharacterStream(String p0, Reader p1, int p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        try {
            target.updateCharacterStream(p0, p1, p2);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateCharacterStream(String p0, Reader p1, long p2) throws SQLException {
        logger.println("\n" + this + ".updateCharacterStream(String p0, Reader p1, long p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        try {
            target.updateCharacterStream(p0, p1, p2);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateCharacterStream(String p0, Reader p1) throws SQLException {
        logger.println("\n" + this + ".updateCharacterStream(String p0, Reader p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateCharacterStream(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateCharacterStream(int p0, Reader p1, int p2) throws SQLException {
        logger.println("\n" + this + ".updateCharacterStream(int p0, Reader p1, int p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        try {
            target.updateCharacterStream(p0, p1, p2);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateCharacterStream(int p0, Reader p1, long p2) throws SQLException {
        logger.println("\n" + this + ".updateCharacterStream(int p0, Reader p1, long p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        try {
            target.updateCharacterStream(p0, p1, p2);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateCharacterStream(int p0, Reader p1) throws SQLException {
        logger.println("\n" + this + ".updateCharacterStream(int p0, Reader p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateCharacterStream(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateClob(String p0, Reader p1, long p2) throws SQLException {
        logger.println("\n" + this + ".updateClob(String p0, Reader p1, long p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        try {
            target.updateClob(p0, p1, p2);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateClob(String p0, Reader p1) throws SQLException {
        logger.println("\n" + this + ".updateClob(String p0, Reader p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateClob(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateClob(String p0, Clob p1) throws SQLException {
        logger.println("\n" + this + ".updateClob(String p0, Clob p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateClob(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateClob(int p0, Reader p1, long p2) throws SQLException {
        logger.println("\n" + this + ".updateClob(int p0, Reader p1, long p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        try {
            target.updateClob(p0, p1, p2);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateClob(int p0, Reader p1) throws SQLException {
        logger.println("\n" + this + ".updateClob(int p0, Reader p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateClob(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateClob(int p0, Clob p1) throws SQLException {
        logger.println("\n" + this + ".updateClob(int p0, Clob p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateClob(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateDate(String p0, Date p1) throws SQLException {
        logger.println("\n" + this + ".updateDate(String p0, Date p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateDate(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateDate(int p0, Date p1) throws SQLException {
        logger.println("\n" + this + ".updateDate(int p0, Date p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateDate(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateDouble(String p0, double p1) throws SQLException {
        logger.println("\n" + this + ".updateDouble(String p0, double p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateDouble(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateDouble(int p0, double p1) throws SQLException {
        logger.println("\n" + this + ".updateDouble(int p0, double p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateDouble(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateFloat(String p0, float p1) throws SQLException {
        logger.println("\n" + this + ".updateFloat(String p0, float p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateFloat(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateFloat(int p0, float p1) throws SQLException {
        logger.println("\n" + this + ".updateFloat(int p0, float p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateFloat(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateInt(String p0, int p1) throws SQLException {
        logger.println("\n" + this + ".updateInt(String p0, int p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateInt(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateInt(int p0, int p1) throws SQLException {
        logger.println("\n" + this + ".updateInt(int p0, int p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateInt(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateLong(String p0, long p1) throws SQLException {
        logger.println("\n" + this + ".updateLong(String p0, long p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateLong(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateLong(int p0, long p1) throws SQLException {
        logger.println("\n" + this + ".updateLong(int p0, long p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateLong(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateNCharacterStream(String p0, Reader p1, long p2) throws SQLException {
        logger.println("\n" + this + ".updateNCharacterStream(String p0, Reader p1, long p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        try {
            target.updateNCharacterStream(p0, p1, p2);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateNCharacterStream(String p0, Reader p1) throws SQLException {
        logger.println("\n" + this + ".updateNCharacterStream(String p0, Reader p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateNCharacterStream(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateNCharacterStream(int p0, Reader p1, long p2) throws SQLException {
        logger.println("\n" + this + ".updateNCharacterStream(int p0, Reader p1, long p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        try {
            target.updateNCharacterStream(p0, p1, p2);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateNCharacterStream(int p0, Reader p1) throws SQLException {
        logger.println("\n" + this + ".updateNCharacterStream(int p0, Reader p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateNCharacterStream(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateNClob(String p0, Reader p1, long p2) throws SQLException {
        logger.println("\n" + this + ".updateNClob(String p0, Reader p1, long p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        try {
            target.updateNClob(p0, p1, p2);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateNClob(String p0, Reader p1) throws SQLException {
        logger.println("\n" + this + ".updateNClob(String p0, Reader p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateNClob(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateNClob(String p0, NClob p1) throws SQLException {
        logger.println("\n" + this + ".updateNClob(String p0, NClob p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateNClob(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateNClob(int p0, Reader p1, long p2) throws SQLException {
        logger.println("\n" + this + ".updateNClob(int p0, Reader p1, long p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        try {
            target.updateNClob(p0, p1, p2);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateNClob(int p0, Reader p1) throws SQLException {
        logger.println("\n" + this + ".updateNClob(int p0, Reader p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateNClob(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateNClob(int p0, NClob p1) throws SQLException {
        logger.println("\n" + this + ".updateNClob(int p0, NClob p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateNClob(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateNString(String p0, String p1) throws SQLException {
        logger.println("\n" + this + ".updateNString(String p0, String p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateNString(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateNString(int p0, String p1) throws SQLException {
        logger.println("\n" + this + ".updateNString(int p0, String p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateNString(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateNull(String p0) throws SQLException {
        logger.println("\n" + this + ".updateNull(String p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        try {
            target.updateNull(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateNull(int p0) throws SQLException {
        logger.println("\n" + this + ".updateNull(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        try {
            target.updateNull(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateObject(String p0, Object p1, int p2) throws SQLException {
        logger.println("\n" + this + ".updateObject(String p0, Object p1, int p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        try {
            target.updateObject(p0, p1, p2);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateObject(String p0, Object p1) throws SQLException {
        logger.println("\n" + this + ".updateObject(String p0, Object p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateObject(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateObject(int p0, Object p1, int p2) throws SQLException {
        logger.println("\n" + this + ".updateObject(int p0, Object p1, int p2)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.onInit();
        try {
            target.updateObject(p0, p1, p2);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateObject(int p0, Object p1) throws SQLException {
        logger.println("\n" + this + ".updateObject(int p0, Object p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateObject(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateRef(String p0, Ref p1) throws SQLException {
        logger.println("\n" + this + ".updateRef(String p0, Ref p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateRef(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateRef(int p0, Ref p1) throws SQLException {
        logger.println("\n" + this + ".updateRef(int p0, Ref p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateRef(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateRow() throws SQLException {
        logger.println("\n" + this + ".updateRow()");
        logger.onInit();
        try {
            target.updateRow();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateRowId(String p0, RowId p1) throws SQLException {
        logger.println("\n" + this + ".updateRowId(String p0, RowId p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateRowId(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateRowId(int p0, RowId p1) throws SQLException {
        logger.println("\n" + this + ".updateRowId(int p0, RowId p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateRowId(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateSQLXML(String p0, SQLXML p1) throws SQLException {
        logger.println("\n" + this + ".updateSQLXML(String p0, SQLXML p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateSQLXML(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateSQLXML(int p0, SQLXML p1) throws SQLException {
        logger.println("\n" + this + ".updateSQLXML(int p0, SQLXML p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateSQLXML(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateShort(String p0, short p1) throws SQLException {
        logger.println("\n" + this + ".updateShort(String p0, short p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateShort(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateShort(int p0, short p1) throws SQLException {
        logger.println("\n" + this + ".updateShort(int p0, short p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateShort(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateString(String p0, String p1) throws SQLException {
        logger.println("\n" + this + ".updateString(String p0, String p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateString(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateString(int p0, String p1) throws SQLException {
        logger.println("\n" + this + ".updateString(int p0, String p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateString(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateTime(String p0, Time p1) throws SQLException {
        logger.println("\n" + this + ".updateTime(String p0, Time p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateTime(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateTime(int p0, Time p1) throws SQLException {
        logger.println("\n" + this + ".updateTime(int p0, Time p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateTime(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateTimestamp(String p0, Timestamp p1) throws SQLException {
        logger.println("\n" + this + ".updateTimestamp(String p0, Timestamp p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateTimestamp(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateTimestamp(int p0, Timestamp p1) throws SQLException {
        logger.println("\n" + this + ".updateTimestamp(int p0, Timestamp p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        try {
            target.updateTimestamp(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public boolean wasNull() throws SQLException {
        logger.println("\n" + this + ".wasNull()");
        logger.onInit();
        boolean result;
        try {
            result = target.wasNull();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }
}
