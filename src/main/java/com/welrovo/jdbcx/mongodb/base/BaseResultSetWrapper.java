package com.welrovo.jdbcx.mongodb.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;

/**
 * Result set of a logical connection, with the statement wrapper that produced it (if any). Calls
 * go to the physical result set; every SQLException is first shown to the connection wrapper.
 */
public class BaseResultSetWrapper implements ResultSet {

    private static String footprint = "$Revision$";

    protected ResultSet resultSet;
    protected BaseConnectionWrapper connectionWrapper;
    protected BaseStatementWrapper statementWrapper;

    public BaseResultSetWrapper() {
    }

    public BaseResultSetWrapper(ResultSet resultSet, BaseConnectionWrapper connectionWrapper) {
        initialize(resultSet, connectionWrapper);
    }

    public BaseResultSetWrapper(BaseStatementWrapper statementWrapper, ResultSet resultSet,
            BaseConnectionWrapper connectionWrapper) {
        initialize(statementWrapper, resultSet, connectionWrapper);
    }

    public void initialize(ResultSet resultSet, BaseConnectionWrapper connectionWrapper) {
        initialize(null, resultSet, connectionWrapper);
    }

    public void initialize(BaseStatementWrapper statementWrapper, ResultSet resultSet,
            BaseConnectionWrapper connectionWrapper) {
        this.statementWrapper = statementWrapper;
        this.resultSet = resultSet;
        this.connectionWrapper = connectionWrapper;
    }

    public void initializeWithOwner(BaseStatementWrapper statementWrapper, ResultSet resultSet,
            BaseConnectionWrapper connectionWrapper) {
        initialize(statementWrapper, resultSet, connectionWrapper);
    }

    /** Releases the references to the delegate and its owners. */
    protected void cleanup() {
        resultSet = null;
        statementWrapper = null;
    }

    protected SQLException resultSetClosedException() {
        return new SQLException("The result set has been closed.", "HY010");
    }

    @Override
    public void close() throws SQLException {
        ResultSet current = resultSet;
        if (current == null) {
            return;
        }
        try {
            current.close();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        } finally {
            connectionWrapper.removeResultSet(current);
        }
        cleanup();
    }

    @Override
    public Statement getStatement() throws SQLException {
        if (resultSet == null) {
            throw resultSetClosedException();
        }
        return statementWrapper;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || (resultSet != null && resultSet.isWrapperFor(iface));
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        if (resultSet == null) {
            throw resultSetClosedException();
        }
        return resultSet.unwrap(iface);
    }

    @Override
    public boolean absolute(int p0) throws SQLException {
        try {
            return resultSet.absolute(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void afterLast() throws SQLException {
        try {
            resultSet.afterLast();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void beforeFirst() throws SQLException {
        try {
            resultSet.beforeFirst();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        try {
            resultSet.cancelRowUpdates();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void clearWarnings() throws SQLException {
        try {
            resultSet.clearWarnings();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void deleteRow() throws SQLException {
        try {
            resultSet.deleteRow();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int findColumn(String p0) throws SQLException {
        try {
            return resultSet.findColumn(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean first() throws SQLException {
        try {
            return resultSet.first();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Array getArray(String p0) throws SQLException {
        try {
            return resultSet.getArray(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Array getArray(int p0) throws SQLException {
        try {
            return resultSet.getArray(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public InputStream getAsciiStream(String p0) throws SQLException {
        try {
            return resultSet.getAsciiStream(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public InputStream getAsciiStream(int p0) throws SQLException {
        try {
            return resultSet.getAsciiStream(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public BigDecimal getBigDecimal(String p0, int p1) throws SQLException {
        try {
            return resultSet.getBigDecimal(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public BigDecimal getBigDecimal(String p0) throws SQLException {
        try {
            return resultSet.getBigDecimal(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public BigDecimal getBigDecimal(int p0, int p1) throws SQLException {
        try {
            return resultSet.getBigDecimal(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public BigDecimal getBigDecimal(int p0) throws SQLException {
        try {
            return resultSet.getBigDecimal(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public InputStream getBinaryStream(String p0) throws SQLException {
        try {
            return resultSet.getBinaryStream(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public InputStream getBinaryStream(int p0) throws SQLException {
        try {
            return resultSet.getBinaryStream(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Blob getBlob(String p0) throws SQLException {
        try {
            return resultSet.getBlob(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Blob getBlob(int p0) throws SQLException {
        try {
            return resultSet.getBlob(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean getBoolean(String p0) throws SQLException {
        try {
            return resultSet.getBoolean(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean getBoolean(int p0) throws SQLException {
        try {
            return resultSet.getBoolean(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public byte getByte(String p0) throws SQLException {
        try {
            return resultSet.getByte(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public byte getByte(int p0) throws SQLException {
        try {
            return resultSet.getByte(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public byte[] getBytes(String p0) throws SQLException {
        try {
            return resultSet.getBytes(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public byte[] getBytes(int p0) throws SQLException {
        try {
            return resultSet.getBytes(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Reader getCharacterStream(String p0) throws SQLException {
        try {
            return resultSet.getCharacterStream(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Reader getCharacterStream(int p0) throws SQLException {
        try {
            return resultSet.getCharacterStream(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Clob getClob(String p0) throws SQLException {
        try {
            return resultSet.getClob(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Clob getClob(int p0) throws SQLException {
        try {
            return resultSet.getClob(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int getConcurrency() throws SQLException {
        try {
            return resultSet.getConcurrency();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public String getCursorName() throws SQLException {
        try {
            return resultSet.getCursorName();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Date getDate(String p0, Calendar p1) throws SQLException {
        try {
            return resultSet.getDate(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Date getDate(String p0) throws SQLException {
        try {
            return resultSet.getDate(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Date getDate(int p0, Calendar p1) throws SQLException {
        try {
            return resultSet.getDate(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Date getDate(int p0) throws SQLException {
        try {
            return resultSet.getDate(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public double getDouble(String p0) throws SQLException {
        try {
            return resultSet.getDouble(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public double getDouble(int p0) throws SQLException {
        try {
            return resultSet.getDouble(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int getFetchDirection() throws SQLException {
        try {
            return resultSet.getFetchDirection();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int getFetchSize() throws SQLException {
        try {
            return resultSet.getFetchSize();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public float getFloat(String p0) throws SQLException {
        try {
            return resultSet.getFloat(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public float getFloat(int p0) throws SQLException {
        try {
            return resultSet.getFloat(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int getHoldability() throws SQLException {
        try {
            return resultSet.getHoldability();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int getInt(String p0) throws SQLException {
        try {
            return resultSet.getInt(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int getInt(int p0) throws SQLException {
        try {
            return resultSet.getInt(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public long getLong(String p0) throws SQLException {
        try {
            return resultSet.getLong(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public long getLong(int p0) throws SQLException {
        try {
            return resultSet.getLong(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            return resultSet.getMetaData();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Reader getNCharacterStream(String p0) throws SQLException {
        try {
            return resultSet.getNCharacterStream(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Reader getNCharacterStream(int p0) throws SQLException {
        try {
            return resultSet.getNCharacterStream(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public NClob getNClob(String p0) throws SQLException {
        try {
            return resultSet.getNClob(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public NClob getNClob(int p0) throws SQLException {
        try {
            return resultSet.getNClob(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public String getNString(String p0) throws SQLException {
        try {
            return resultSet.getNString(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public String getNString(int p0) throws SQLException {
        try {
            return resultSet.getNString(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public <T> T getObject(String p0, Class<T> p1) throws SQLException {
        try {
            return resultSet.getObject(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Object getObject(String p0, Map<String, Class<?>> p1) throws SQLException {
        try {
            return resultSet.getObject(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Object getObject(String p0) throws SQLException {
        try {
            return resultSet.getObject(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public <T> T getObject(int p0, Class<T> p1) throws SQLException {
        try {
            return resultSet.getObject(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Object getObject(int p0, Map<String, Class<?>> p1) throws SQLException {
        try {
            return resultSet.getObject(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Object getObject(int p0) throws SQLException {
        try {
            return resultSet.getObject(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Ref getRef(String p0) throws SQLException {
        try {
            return resultSet.getRef(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Ref getRef(int p0) throws SQLException {
        try {
            return resultSet.getRef(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int getRow() throws SQLException {
        try {
            return resultSet.getRow();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public RowId getRowId(String p0) throws SQLException {
        try {
            return resultSet.getRowId(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public RowId getRowId(int p0) throws SQLException {
        try {
            return resultSet.getRowId(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public SQLXML getSQLXML(String p0) throws SQLException {
        try {
            return resultSet.getSQLXML(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public SQLXML getSQLXML(int p0) throws SQLException {
        try {
            return resultSet.getSQLXML(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public short getShort(String p0) throws SQLException {
        try {
            return resultSet.getShort(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public short getShort(int p0) throws SQLException {
        try {
            return resultSet.getShort(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public String getString(String p0) throws SQLException {
        try {
            return resultSet.getString(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public String getString(int p0) throws SQLException {
        try {
            return resultSet.getString(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Time getTime(String p0, Calendar p1) throws SQLException {
        try {
            return resultSet.getTime(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Time getTime(String p0) throws SQLException {
        try {
            return resultSet.getTime(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Time getTime(int p0, Calendar p1) throws SQLException {
        try {
            return resultSet.getTime(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Time getTime(int p0) throws SQLException {
        try {
            return resultSet.getTime(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Timestamp getTimestamp(String p0, Calendar p1) throws SQLException {
        try {
            return resultSet.getTimestamp(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Timestamp getTimestamp(String p0) throws SQLException {
        try {
            return resultSet.getTimestamp(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Timestamp getTimestamp(int p0, Calendar p1) throws SQLException {
        try {
            return resultSet.getTimestamp(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Timestamp getTimestamp(int p0) throws SQLException {
        try {
            return resultSet.getTimestamp(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int getType() throws SQLException {
        try {
            return resultSet.getType();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public URL getURL(String p0) throws SQLException {
        try {
            return resultSet.getURL(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public URL getURL(int p0) throws SQLException {
        try {
            return resultSet.getURL(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public InputStream getUnicodeStream(String p0) throws SQLException {
        try {
            return resultSet.getUnicodeStream(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public InputStream getUnicodeStream(int p0) throws SQLException {
        try {
            return resultSet.getUnicodeStream(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        try {
            return resultSet.getWarnings();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void insertRow() throws SQLException {
        try {
            resultSet.insertRow();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        try {
            return resultSet.isAfterLast();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        try {
            return resultSet.isBeforeFirst();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean isClosed() throws SQLException {
        if (resultSet == null) {
            return true;
        }
        try {
            return resultSet.isClosed();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean isFirst() throws SQLException {
        try {
            return resultSet.isFirst();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean isLast() throws SQLException {
        try {
            return resultSet.isLast();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean last() throws SQLException {
        try {
            return resultSet.last();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        try {
            resultSet.moveToCurrentRow();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        try {
            resultSet.moveToInsertRow();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean next() throws SQLException {
        try {
            return resultSet.next();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean previous() throws SQLException {
        try {
            return resultSet.previous();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void refreshRow() throws SQLException {
        try {
            resultSet.refreshRow();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean relative(int p0) throws SQLException {
        try {
            return resultSet.relative(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        try {
            return resultSet.rowDeleted();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean rowInserted() throws SQLException {
        try {
            return resultSet.rowInserted();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        try {
            return resultSet.rowUpdated();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void setFetchDirection(int p0) throws SQLException {
        try {
            resultSet.setFetchDirection(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void setFetchSize(int p0) throws SQLException {
        try {
            resultSet.setFetchSize(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateArray(String p0, Array p1) throws SQLException {
        try {
            resultSet.updateArray(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateArray(int p0, Array p1) throws SQLException {
        try {
            resultSet.updateArray(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateAsciiStream(String p0, InputStream p1, int p2) throws SQLException {
        try {
            resultSet.updateAsciiStream(p0, p1, p2);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateAsciiStream(String p0, InputStream p1, long p2) throws SQLException {
        try {
            resultSet.updateAsciiStream(p0, p1, p2);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateAsciiStream(String p0, InputStream p1) throws SQLException {
        try {
            resultSet.updateAsciiStream(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateAsciiStream(int p0, InputStream p1, int p2) throws SQLException {
        try {
            resultSet.updateAsciiStream(p0, p1, p2);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateAsciiStream(int p0, InputStream p1, long p2) throws SQLException {
        try {
            resultSet.updateAsciiStream(p0, p1, p2);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateAsciiStream(int p0, InputStream p1) throws SQLException {
        try {
            resultSet.updateAsciiStream(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateBigDecimal(String p0, BigDecimal p1) throws SQLException {
        try {
            resultSet.updateBigDecimal(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateBigDecimal(int p0, BigDecimal p1) throws SQLException {
        try {
            resultSet.updateBigDecimal(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateBinaryStream(String p0, InputStream p1, int p2) throws SQLException {
        try {
            resultSet.updateBinaryStream(p0, p1, p2);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateBinaryStream(String p0, InputStream p1, long p2) throws SQLException {
        try {
            resultSet.updateBinaryStream(p0, p1, p2);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateBinaryStream(String p0, InputStream p1) throws SQLException {
        try {
            resultSet.updateBinaryStream(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateBinaryStream(int p0, InputStream p1, int p2) throws SQLException {
        try {
            resultSet.updateBinaryStream(p0, p1, p2);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateBinaryStream(int p0, InputStream p1, long p2) throws SQLException {
        try {
            resultSet.updateBinaryStream(p0, p1, p2);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateBinaryStream(int p0, InputStream p1) throws SQLException {
        try {
            resultSet.updateBinaryStream(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateBlob(String p0, InputStream p1, long p2) throws SQLException {
        try {
            resultSet.updateBlob(p0, p1, p2);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateBlob(String p0, InputStream p1) throws SQLException {
        try {
            resultSet.updateBlob(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateBlob(String p0, Blob p1) throws SQLException {
        try {
            resultSet.updateBlob(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateBlob(int p0, InputStream p1, long p2) throws SQLException {
        try {
            resultSet.updateBlob(p0, p1, p2);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateBlob(int p0, InputStream p1) throws SQLException {
        try {
            resultSet.updateBlob(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateBlob(int p0, Blob p1) throws SQLException {
        try {
            resultSet.updateBlob(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateBoolean(String p0, boolean p1) throws SQLException {
        try {
            resultSet.updateBoolean(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateBoolean(int p0, boolean p1) throws SQLException {
        try {
            resultSet.updateBoolean(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateByte(String p0, byte p1) throws SQLException {
        try {
            resultSet.updateByte(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateByte(int p0, byte p1) throws SQLException {
        try {
            resultSet.updateByte(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateBytes(String p0, byte[] p1) throws SQLException {
        try {
            resultSet.updateBytes(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateBytes(int p0, byte[] p1) throws SQLException {
        try {
            resultSet.updateBytes(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateCharacterStream(String p0, Reader p1, int p2) throws SQLException {
        try {
            resultSet.updateCharacterStream(p0, p1, p2);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateCharacterStream(String p0, Reader p1, long p2) throws SQLException {
        try {
            resultSet.updateCharacterStream(p0, p1, p2);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateCharacterStream(String p0, Reader p1) throws SQLException {
        try {
            resultSet.updateCharacterStream(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateCharacterStream(int p0, Reader p1, int p2) throws SQLException {
        try {
            resultSet.updateCharacterStream(p0, p1, p2);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateCharacterStream(int p0, Reader p1, long p2) throws SQLException {
        try {
            resultSet.updateCharacterStream(p0, p1, p2);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateCharacterStream(int p0, Reader p1) throws SQLException {
        try {
            resultSet.updateCharacterStream(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateClob(String p0, Reader p1, long p2) throws SQLException {
        try {
            resultSet.updateClob(p0, p1, p2);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateClob(String p0, Reader p1) throws SQLException {
        try {
            resultSet.updateClob(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateClob(String p0, Clob p1) throws SQLException {
        try {
            resultSet.updateClob(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateClob(int p0, Reader p1, long p2) throws SQLException {
        try {
            resultSet.updateClob(p0, p1, p2);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateClob(int p0, Reader p1) throws SQLException {
        try {
            resultSet.updateClob(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateClob(int p0, Clob p1) throws SQLException {
        try {
            resultSet.updateClob(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateDate(String p0, Date p1) throws SQLException {
        try {
            resultSet.updateDate(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateDate(int p0, Date p1) throws SQLException {
        try {
            resultSet.updateDate(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateDouble(String p0, double p1) throws SQLException {
        try {
            resultSet.updateDouble(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateDouble(int p0, double p1) throws SQLException {
        try {
            resultSet.updateDouble(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateFloat(String p0, float p1) throws SQLException {
        try {
            resultSet.updateFloat(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateFloat(int p0, float p1) throws SQLException {
        try {
            resultSet.updateFloat(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateInt(String p0, int p1) throws SQLException {
        try {
            resultSet.updateInt(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateInt(int p0, int p1) throws SQLException {
        try {
            resultSet.updateInt(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateLong(String p0, long p1) throws SQLException {
        try {
            resultSet.updateLong(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateLong(int p0, long p1) throws SQLException {
        try {
            resultSet.updateLong(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateNCharacterStream(String p0, Reader p1, long p2) throws SQLException {
        try {
            resultSet.updateNCharacterStream(p0, p1, p2);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateNCharacterStream(String p0, Reader p1) throws SQLException {
        try {
            resultSet.updateNCharacterStream(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateNCharacterStream(int p0, Reader p1, long p2) throws SQLException {
        try {
            resultSet.updateNCharacterStream(p0, p1, p2);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateNCharacterStream(int p0, Reader p1) throws SQLException {
        try {
            resultSet.updateNCharacterStream(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateNClob(String p0, Reader p1, long p2) throws SQLException {
        try {
            resultSet.updateNClob(p0, p1, p2);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateNClob(String p0, Reader p1) throws SQLException {
        try {
            resultSet.updateNClob(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateNClob(String p0, NClob p1) throws SQLException {
        try {
            resultSet.updateNClob(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateNClob(int p0, Reader p1, long p2) throws SQLException {
        try {
            resultSet.updateNClob(p0, p1, p2);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateNClob(int p0, Reader p1) throws SQLException {
        try {
            resultSet.updateNClob(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateNClob(int p0, NClob p1) throws SQLException {
        try {
            resultSet.updateNClob(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateNString(String p0, String p1) throws SQLException {
        try {
            resultSet.updateNString(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateNString(int p0, String p1) throws SQLException {
        try {
            resultSet.updateNString(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateNull(String p0) throws SQLException {
        try {
            resultSet.updateNull(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateNull(int p0) throws SQLException {
        try {
            resultSet.updateNull(p0);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateObject(String p0, Object p1, int p2) throws SQLException {
        try {
            resultSet.updateObject(p0, p1, p2);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateObject(String p0, Object p1) throws SQLException {
        try {
            resultSet.updateObject(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateObject(int p0, Object p1, int p2) throws SQLException {
        try {
            resultSet.updateObject(p0, p1, p2);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateObject(int p0, Object p1) throws SQLException {
        try {
            resultSet.updateObject(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateRef(String p0, Ref p1) throws SQLException {
        try {
            resultSet.updateRef(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateRef(int p0, Ref p1) throws SQLException {
        try {
            resultSet.updateRef(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateRow() throws SQLException {
        try {
            resultSet.updateRow();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateRowId(String p0, RowId p1) throws SQLException {
        try {
            resultSet.updateRowId(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateRowId(int p0, RowId p1) throws SQLException {
        try {
            resultSet.updateRowId(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateSQLXML(String p0, SQLXML p1) throws SQLException {
        try {
            resultSet.updateSQLXML(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateSQLXML(int p0, SQLXML p1) throws SQLException {
        try {
            resultSet.updateSQLXML(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateShort(String p0, short p1) throws SQLException {
        try {
            resultSet.updateShort(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateShort(int p0, short p1) throws SQLException {
        try {
            resultSet.updateShort(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateString(String p0, String p1) throws SQLException {
        try {
            resultSet.updateString(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateString(int p0, String p1) throws SQLException {
        try {
            resultSet.updateString(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateTime(String p0, Time p1) throws SQLException {
        try {
            resultSet.updateTime(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateTime(int p0, Time p1) throws SQLException {
        try {
            resultSet.updateTime(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateTimestamp(String p0, Timestamp p1) throws SQLException {
        try {
            resultSet.updateTimestamp(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void updateTimestamp(int p0, Timestamp p1) throws SQLException {
        try {
            resultSet.updateTimestamp(p0, p1);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean wasNull() throws SQLException {
        try {
            return resultSet.wasNull();
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }
}
