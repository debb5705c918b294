/*
 * Presents a physical JDBC result set as a logical one by forwarding every ResultSet call to the
 * held delegate and passing each SQLException from it to the connection wrapper before rethrowing
 * it unchanged. Each instance is bound to its delegate, the connection wrapper and an optional
 * statement wrapper by a constructor or an initialize method; until then, and again after a
 * successful close, the delegate field is null. Almost every method reads that field without
 * checking it and maps the resulting NullPointerException to a new SQLException with SQLState
 * HY010. Only close, getStatement, isWrapperFor, unwrap and isClosed test for null up front.
 * Closing also asks the connection wrapper to forget the delegate.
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
 * Result set of a logical connection, with the statement wrapper that produced it (if any). Calls
 * go to the physical result set; every SQLException is first shown to the connection wrapper.
 */
public class BaseResultSetWrapper implements ResultSet {

    private static String footprint = "$Revision$";

    /**
     * Physical result set that every call goes to; null before initialization and after a
     * successful close, which is how the closed state is detected.
     */
    protected ResultSet resultSet;
    /**
     * Receives each SQLException thrown by the delegate and is told when the delegate is closed;
     * cleanup does not clear it.
     */
    protected BaseConnectionWrapper connectionWrapper;
    /**
     * Wrapper of the statement that produced this result set, returned by getStatement; null when
     * the wrapper was bound without one.
     */
    protected BaseStatementWrapper statementWrapper;

    /**
     * Leaves all three references null, so until initialize is called every delegating method
     * reports the result set as closed.
     */
    public BaseResultSetWrapper() {
    }

    /**
     * Binds a result set that has no owning statement wrapper; getStatement then returns null
     * while the result set is open.
     */
    public BaseResultSetWrapper(ResultSet resultSet, BaseConnectionWrapper connectionWrapper) {
        initialize(resultSet, connectionWrapper);
    }

    /**
     * Binds the delegate together with the statement wrapper that produced it, all through the
     * three-argument initialize.
     */
    public BaseResultSetWrapper(BaseStatementWrapper statementWrapper, ResultSet resultSet,
            BaseConnectionWrapper connectionWrapper) {
        initialize(statementWrapper, resultSet, connectionWrapper);
    }

    /**
     * Two-argument form that passes a null statement wrapper, matching the constructor without
     * one.
     */
    public void initialize(ResultSet resultSet, BaseConnectionWrapper connectionWrapper) {
        initialize(null, resultSet, connectionWrapper);
    }

    /**
     * Overwrites all three references, so a wrapper can be rebound to another delegate; nothing
     * done by the previous binding, such as closing it, is undone here.
     */
    public void initialize(BaseStatementWrapper statementWrapper, ResultSet resultSet,
            BaseConnectionWrapper connectionWrapper) {
        this.statementWrapper = statementWrapper;
        this.resultSet = resultSet;
        this.connectionWrapper = connectionWrapper;
    }

    /**
     * Does exactly what the three-argument initialize does, with the same arguments in the same
     * order.
     */
    public void initializeWithOwner(BaseStatementWrapper statementWrapper, ResultSet resultSet,
            BaseConnectionWrapper connectionWrapper) {
        initialize(statementWrapper, resultSet, connectionWrapper);
    }

    /** Releases the references to the delegate and its owners. */
    protected void cleanup() {
        // Nulling the delegate is what turns later calls into the closed error; the connection
        // wrapper reference is kept, so a second close or isClosed still works without it.
        resultSet = null;
        statementWrapper = null;
    }

    /**
     * A new exception each time, with SQLState HY010 (function sequence error); the message is
     * fixed and carries no cause.
     */
    protected SQLException resultSetClosedException() {
        return new SQLException("The result set has been closed.", "HY010");
    }

    /**
     * Closing twice is harmless: after a successful close the delegate field is null and the
     * second call returns at once without touching the connection wrapper.
     */
    @Override
    public void close() throws SQLException {
        // Reads the field once into a local so the same delegate is closed, reported and removed
        // even though cleanup later changes the field.
        ResultSet current = resultSet;
        if (current == null) {
            return;
        }
        try {
            // Closing the physical result set comes first; only if this returns normally does
            // cleanup run below.
            current.close();
        } catch (SQLException ex) {
            // The failure is shown to the connection wrapper before the caller sees it, as in
            // every other delegating method.
            connectionWrapper.processSQLException(ex);
            throw ex;
        } finally {
            // Runs on success and on failure, so the connection wrapper forgets the delegate even
            // when its close throws.
            connectionWrapper.removeResultSet(current);
        }
        // Skipped when close threw, so the fields still point at the delegate; isClosed then asks
        // the delegate, and another close tries again on the same object.
        cleanup();
    }

    /**
     * Returns the statement wrapper rather than the delegate's own statement, keeping callers on
     * the logical layer; throws the closed error once the delegate is gone.
     */
    @Override
    public Statement getStatement() throws SQLException {
        if (resultSet == null) {
            throw resultSetClosedException();
        }
        return statementWrapper;
    }

    /**
     * Checks this wrapper's own types first, which works even when closed; delegate types are only
     * asked about while open, and a closed wrapper answers false for them instead of throwing.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || (resultSet != null && resultSet.isWrapperFor(iface));
    }

    /**
     * Asking for a type this object already is, such as ResultSet or this class, succeeds even
     * after close; any other type needs an open delegate and is resolved by it.
     */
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

    /**
     * Row numbers go to the delegate unchanged, so their meaning, including negative or zero
     * values, is the delegate's.
     */
    @Override
    public boolean absolute(int row) throws SQLException {
        try {
            return resultSet.absolute(row);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            // Only SQLException reaches the connection wrapper; the same exception object is then
            // rethrown, so callers see the delegate's own message and SQLState.
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Cursor moves go straight to the delegate; the wrapper keeps no cursor position of its own,
     * so getRow and isAfterLast always reflect the delegate.
     */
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

    /**
     * Like afterLast, this only repositions the delegate's cursor and has no effect on any state
     * in this wrapper.
     */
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

    /**
     * Discards pending column updates held by the delegate; updates made through the update
     * methods here live only in the delegate.
     */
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

    /**
     * Clears the delegate's warning chain, which is the same chain getWarnings returns.
     */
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

    /**
     * Deletes the delegate's current row; failures, such as a read-only delegate refusing it,
     * reach the connection wrapper first.
     */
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

    /**
     * Label lookup is done entirely by the delegate; an unknown label surfaces as the delegate's
     * SQLException after being reported.
     */
    @Override
    public int findColumn(String columnLabel) throws SQLException {
        try {
            return resultSet.findColumn(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Returns whatever the delegate reports for a move to the first row; false typically means
     * there are no rows.
     */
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

    /**
     * The Array comes back exactly as the delegate returns it, not wrapped, so failures in later
     * calls on it do not pass through the connection wrapper.
     */
    @Override
    public Array getArray(String columnLabel) throws SQLException {
        try {
            return resultSet.getArray(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of getArray; the index is passed unchanged and its range is checked only by the
     * delegate.
     */
    @Override
    public Array getArray(int columnIndex) throws SQLException {
        try {
            return resultSet.getArray(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The stream is the delegate's own and is not wrapped; reading it after moving the cursor or
     * closing follows the delegate's rules.
     */
    @Override
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        try {
            return resultSet.getAsciiStream(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of getAsciiStream with the same unwrapped stream returned.
     */
    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        try {
            return resultSet.getAsciiStream(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Deprecated scale overload, forwarded with the scale untouched; no rounding happens in the
     * wrapper.
     */
    @Override
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        try {
            return resultSet.getBigDecimal(columnLabel, scale);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Returns the delegate's BigDecimal, with whatever scale the delegate chooses.
     */
    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        try {
            return resultSet.getBigDecimal(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of the scale overload; both arguments pass through unchanged.
     */
    @Override
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        try {
            return resultSet.getBigDecimal(columnIndex, scale);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of getBigDecimal without a scale.
     */
    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        try {
            return resultSet.getBigDecimal(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Binary stream from the delegate, handed back without wrapping or buffering.
     */
    @Override
    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        try {
            return resultSet.getBinaryStream(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of getBinaryStream.
     */
    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        try {
            return resultSet.getBinaryStream(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The Blob is the delegate's object; calls made on it later bypass this wrapper and its error
     * reporting.
     */
    @Override
    public Blob getBlob(String columnLabel) throws SQLException {
        try {
            return resultSet.getBlob(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of getBlob, returning the same unwrapped object.
     */
    @Override
    public Blob getBlob(int columnIndex) throws SQLException {
        try {
            return resultSet.getBlob(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Primitive getters return the delegate's value as is; for SQL NULL that is the delegate's
     * default, and wasNull tells the cases apart.
     */
    @Override
    public boolean getBoolean(String columnLabel) throws SQLException {
        try {
            return resultSet.getBoolean(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of getBoolean.
     */
    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        try {
            return resultSet.getBoolean(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Any range conversion for the byte value is done by the delegate; the wrapper only forwards.
     */
    @Override
    public byte getByte(String columnLabel) throws SQLException {
        try {
            return resultSet.getByte(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of getByte.
     */
    @Override
    public byte getByte(int columnIndex) throws SQLException {
        try {
            return resultSet.getByte(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Returns the delegate's array reference directly; the wrapper makes no copy of its own.
     */
    @Override
    public byte[] getBytes(String columnLabel) throws SQLException {
        try {
            return resultSet.getBytes(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of getBytes.
     */
    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        try {
            return resultSet.getBytes(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Reader from the delegate, returned without wrapping.
     */
    @Override
    public Reader getCharacterStream(String columnLabel) throws SQLException {
        try {
            return resultSet.getCharacterStream(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of getCharacterStream.
     */
    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        try {
            return resultSet.getCharacterStream(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The Clob is the delegate's object; later calls on it do not go through the connection
     * wrapper.
     */
    @Override
    public Clob getClob(String columnLabel) throws SQLException {
        try {
            return resultSet.getClob(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of getClob.
     */
    @Override
    public Clob getClob(int columnIndex) throws SQLException {
        try {
            return resultSet.getClob(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Reports the delegate's concurrency mode; it decides whether the update methods here can
     * succeed.
     */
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

    /**
     * Cursor name comes from the delegate; the wrapper adds no name of its own.
     */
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

    /**
     * The Calendar is passed through so the delegate does any time-zone conversion.
     */
    @Override
    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        try {
            return resultSet.getDate(columnLabel, cal);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Date without a Calendar; conversion rules are the delegate's.
     */
    @Override
    public Date getDate(String columnLabel) throws SQLException {
        try {
            return resultSet.getDate(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form with a Calendar, forwarded unchanged.
     */
    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        try {
            return resultSet.getDate(columnIndex, cal);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form without a Calendar.
     */
    @Override
    public Date getDate(int columnIndex) throws SQLException {
        try {
            return resultSet.getDate(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Returns the delegate's double; for SQL NULL check wasNull afterwards.
     */
    @Override
    public double getDouble(String columnLabel) throws SQLException {
        try {
            return resultSet.getDouble(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of getDouble.
     */
    @Override
    public double getDouble(int columnIndex) throws SQLException {
        try {
            return resultSet.getDouble(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Reads the delegate's current fetch direction, the value setFetchDirection writes.
     */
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

    /**
     * Reads the delegate's fetch size, the value setFetchSize writes.
     */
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

    /**
     * Returns the delegate's float unchanged.
     */
    @Override
    public float getFloat(String columnLabel) throws SQLException {
        try {
            return resultSet.getFloat(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of getFloat.
     */
    @Override
    public float getFloat(int columnIndex) throws SQLException {
        try {
            return resultSet.getFloat(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Holdability is whatever the delegate reports; the wrapper does not track commits.
     */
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

    /**
     * Returns the delegate's int; any conversion from the column type happens in the delegate.
     */
    @Override
    public int getInt(String columnLabel) throws SQLException {
        try {
            return resultSet.getInt(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of getInt.
     */
    @Override
    public int getInt(int columnIndex) throws SQLException {
        try {
            return resultSet.getInt(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Returns the delegate's long value unchanged.
     */
    @Override
    public long getLong(String columnLabel) throws SQLException {
        try {
            return resultSet.getLong(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of getLong.
     */
    @Override
    public long getLong(int columnIndex) throws SQLException {
        try {
            return resultSet.getLong(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The metadata object is the delegate's and is not wrapped; calls on it are not reported to
     * the connection wrapper.
     */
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

    /**
     * National-character Reader from the delegate, returned as is.
     */
    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        try {
            return resultSet.getNCharacterStream(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of getNCharacterStream.
     */
    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        try {
            return resultSet.getNCharacterStream(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Returns the delegate's NClob object directly.
     */
    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
        try {
            return resultSet.getNClob(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of getNClob.
     */
    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        try {
            return resultSet.getNClob(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Returns the delegate's national-character string.
     */
    @Override
    public String getNString(String columnLabel) throws SQLException {
        try {
            return resultSet.getNString(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of getNString.
     */
    @Override
    public String getNString(int columnIndex) throws SQLException {
        try {
            return resultSet.getNString(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The target class goes to the delegate, which does the conversion and decides which classes
     * it accepts.
     */
    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        try {
            return resultSet.getObject(columnLabel, type);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The type map is passed through untouched; the wrapper keeps no map of its own.
     */
    @Override
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        try {
            return resultSet.getObject(columnLabel, map);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Plain getObject; the Java type chosen is the delegate's.
     */
    @Override
    public Object getObject(String columnLabel) throws SQLException {
        try {
            return resultSet.getObject(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of the typed getObject.
     */
    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        try {
            return resultSet.getObject(columnIndex, type);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form with a type map.
     */
    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        try {
            return resultSet.getObject(columnIndex, map);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of plain getObject.
     */
    @Override
    public Object getObject(int columnIndex) throws SQLException {
        try {
            return resultSet.getObject(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Returns the delegate's Ref object unwrapped.
     */
    @Override
    public Ref getRef(String columnLabel) throws SQLException {
        try {
            return resultSet.getRef(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of getRef.
     */
    @Override
    public Ref getRef(int columnIndex) throws SQLException {
        try {
            return resultSet.getRef(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The row number is the delegate's; the wrapper keeps no cursor state.
     */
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

    /**
     * Returns the delegate's RowId unchanged.
     */
    @Override
    public RowId getRowId(String columnLabel) throws SQLException {
        try {
            return resultSet.getRowId(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of getRowId.
     */
    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        try {
            return resultSet.getRowId(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The SQLXML object is the delegate's, not wrapped by this class.
     */
    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        try {
            return resultSet.getSQLXML(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of getSQLXML.
     */
    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        try {
            return resultSet.getSQLXML(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Returns the delegate's short value.
     */
    @Override
    public short getShort(String columnLabel) throws SQLException {
        try {
            return resultSet.getShort(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of getShort.
     */
    @Override
    public short getShort(int columnIndex) throws SQLException {
        try {
            return resultSet.getShort(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Returns the delegate's string; null means SQL NULL as decided by the delegate.
     */
    @Override
    public String getString(String columnLabel) throws SQLException {
        try {
            return resultSet.getString(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of getString.
     */
    @Override
    public String getString(int columnIndex) throws SQLException {
        try {
            return resultSet.getString(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Calendar passed through for the delegate's time-zone handling.
     */
    @Override
    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        try {
            return resultSet.getTime(columnLabel, cal);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Time without a Calendar; conversion is the delegate's.
     */
    @Override
    public Time getTime(String columnLabel) throws SQLException {
        try {
            return resultSet.getTime(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form with a Calendar.
     */
    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        try {
            return resultSet.getTime(columnIndex, cal);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form without a Calendar.
     */
    @Override
    public Time getTime(int columnIndex) throws SQLException {
        try {
            return resultSet.getTime(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Calendar passed through; the delegate builds the Timestamp.
     */
    @Override
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        try {
            return resultSet.getTimestamp(columnLabel, cal);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Timestamp without a Calendar.
     */
    @Override
    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        try {
            return resultSet.getTimestamp(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form with a Calendar.
     */
    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        try {
            return resultSet.getTimestamp(columnIndex, cal);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form without a Calendar.
     */
    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        try {
            return resultSet.getTimestamp(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Reports the delegate's scroll type, which decides whether moves like previous or absolute
     * are allowed.
     */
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

    /**
     * Returns the delegate's URL object; any parse failure is its SQLException, reported first.
     */
    @Override
    public URL getURL(String columnLabel) throws SQLException {
        try {
            return resultSet.getURL(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of getURL.
     */
    @Override
    public URL getURL(int columnIndex) throws SQLException {
        try {
            return resultSet.getURL(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Deprecated Unicode stream, forwarded like the other stream getters.
     */
    @Override
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        try {
            return resultSet.getUnicodeStream(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of getUnicodeStream.
     */
    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        try {
            return resultSet.getUnicodeStream(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Returns the delegate's warning chain itself, which clearWarnings empties.
     */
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

    /**
     * Inserts the row built after moveToInsertRow; the values set by the update methods are held
     * by the delegate.
     */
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

    /**
     * The answer comes only from the delegate's cursor.
     */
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

    /**
     * Like isAfterLast, reflects only the delegate's cursor.
     */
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

    /**
     * The one query that treats a null delegate as a normal answer: it returns true instead of
     * throwing the closed error.
     */
    @Override
    public boolean isClosed() throws SQLException {
        // True both before initialization and after a successful close, since both leave the field
        // null.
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

    /**
     * Forwarded; true only when the delegate's cursor is on its first row.
     */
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

    /**
     * Forwarded; how the delegate finds out whether a row is last is its own concern.
     */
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

    /**
     * Moves the delegate's cursor to the last row and returns its answer.
     */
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

    /**
     * Leaves the insert row by moving the delegate back to the row it remembered.
     */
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

    /**
     * Switches the delegate to its insert row; later update calls fill it until insertRow.
     */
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

    /**
     * Each step of iteration goes straight to the delegate; a false return means its rows are
     * exhausted, and after close the call throws the closed error instead.
     */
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

    /**
     * Backward move, allowed or refused by the delegate according to its scroll type.
     */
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

    /**
     * Reloads the current row inside the delegate; pending updates there are the delegate's
     * concern.
     */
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

    /**
     * The row offset passes unchanged; a value of 0 keeps the cursor where it is under the
     * ResultSet contract.
     */
    @Override
    public boolean relative(int rows) throws SQLException {
        try {
            return resultSet.relative(rows);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Reports what the delegate detects about deletions; the wrapper records none.
     */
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

    /**
     * Reports what the delegate detects about inserts.
     */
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

    /**
     * Reports what the delegate detects about updates.
     */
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

    /**
     * The direction constant is forwarded unchanged; an unsupported value is refused by the
     * delegate.
     */
    @Override
    public void setFetchDirection(int direction) throws SQLException {
        try {
            resultSet.setFetchDirection(direction);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The fetch-size hint goes straight to the delegate; validation of negative values is the
     * delegate's.
     */
    @Override
    public void setFetchSize(int rows) throws SQLException {
        try {
            resultSet.setFetchSize(rows);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Update methods only stage a value in the delegate's current or insert row; nothing is
     * written until updateRow or insertRow.
     */
    @Override
    public void updateArray(String columnLabel, Array x) throws SQLException {
        try {
            resultSet.updateArray(columnLabel, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of updateArray.
     */
    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {
        try {
            resultSet.updateArray(columnIndex, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Stream and int length are handed to the delegate together; the wrapper neither reads nor
     * closes the stream.
     */
    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        try {
            resultSet.updateAsciiStream(columnLabel, x, length);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Long-length overload; the length is not narrowed or checked here.
     */
    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        try {
            resultSet.updateAsciiStream(columnLabel, x, length);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Length-free overload; how far the stream is read is left to the delegate.
     */
    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        try {
            resultSet.updateAsciiStream(columnLabel, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form with an int length.
     */
    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        try {
            resultSet.updateAsciiStream(columnIndex, x, length);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form with a long length.
     */
    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        try {
            resultSet.updateAsciiStream(columnIndex, x, length);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form without a length.
     */
    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        try {
            resultSet.updateAsciiStream(columnIndex, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Stages a BigDecimal; the value is passed by reference to the delegate.
     */
    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        try {
            resultSet.updateBigDecimal(columnLabel, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of updateBigDecimal.
     */
    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        try {
            resultSet.updateBigDecimal(columnIndex, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Binary stream with an int length, forwarded without reading.
     */
    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        try {
            resultSet.updateBinaryStream(columnLabel, x, length);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Binary stream with a long length, forwarded unchanged.
     */
    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        try {
            resultSet.updateBinaryStream(columnLabel, x, length);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Binary stream without a length; the delegate decides how much to consume.
     */
    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        try {
            resultSet.updateBinaryStream(columnLabel, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form with an int length.
     */
    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        try {
            resultSet.updateBinaryStream(columnIndex, x, length);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form with a long length.
     */
    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        try {
            resultSet.updateBinaryStream(columnIndex, x, length);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form without a length.
     */
    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        try {
            resultSet.updateBinaryStream(columnIndex, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Blob content from a stream with a length; the stream is passed through unread.
     */
    @Override
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
        try {
            resultSet.updateBlob(columnLabel, inputStream, length);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Blob content from a stream with no length.
     */
    @Override
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
        try {
            resultSet.updateBlob(columnLabel, inputStream);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Stages an existing Blob object; it is not unwrapped or copied here.
     */
    @Override
    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        try {
            resultSet.updateBlob(columnLabel, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form with a stream and length.
     */
    @Override
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
        try {
            resultSet.updateBlob(columnIndex, inputStream, length);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form with a stream only.
     */
    @Override
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
        try {
            resultSet.updateBlob(columnIndex, inputStream);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form with a Blob object.
     */
    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        try {
            resultSet.updateBlob(columnIndex, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Stages a boolean in the delegate's row buffer.
     */
    @Override
    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        try {
            resultSet.updateBoolean(columnLabel, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of updateBoolean.
     */
    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        try {
            resultSet.updateBoolean(columnIndex, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Stages a byte value.
     */
    @Override
    public void updateByte(String columnLabel, byte x) throws SQLException {
        try {
            resultSet.updateByte(columnLabel, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of updateByte.
     */
    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException {
        try {
            resultSet.updateByte(columnIndex, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The array reference goes to the delegate; no copy is made in the wrapper.
     */
    @Override
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        try {
            resultSet.updateBytes(columnLabel, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of updateBytes.
     */
    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        try {
            resultSet.updateBytes(columnIndex, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Reader with an int length, forwarded without reading.
     */
    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
        try {
            resultSet.updateCharacterStream(columnLabel, reader, length);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Reader with a long length.
     */
    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        try {
            resultSet.updateCharacterStream(columnLabel, reader, length);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Reader without a length; the delegate reads as far as it needs.
     */
    @Override
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
        try {
            resultSet.updateCharacterStream(columnLabel, reader);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form with an int length.
     */
    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        try {
            resultSet.updateCharacterStream(columnIndex, x, length);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form with a long length.
     */
    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        try {
            resultSet.updateCharacterStream(columnIndex, x, length);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form without a length.
     */
    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        try {
            resultSet.updateCharacterStream(columnIndex, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Clob content from a Reader with a length, passed through unread.
     */
    @Override
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
        try {
            resultSet.updateClob(columnLabel, reader, length);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Clob content from a Reader with no length.
     */
    @Override
    public void updateClob(String columnLabel, Reader reader) throws SQLException {
        try {
            resultSet.updateClob(columnLabel, reader);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Stages an existing Clob object as is.
     */
    @Override
    public void updateClob(String columnLabel, Clob x) throws SQLException {
        try {
            resultSet.updateClob(columnLabel, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form with a Reader and length.
     */
    @Override
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        try {
            resultSet.updateClob(columnIndex, reader, length);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form with a Reader only.
     */
    @Override
    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        try {
            resultSet.updateClob(columnIndex, reader);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form with a Clob object.
     */
    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        try {
            resultSet.updateClob(columnIndex, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Stages a Date; no time-zone conversion is done by the wrapper.
     */
    @Override
    public void updateDate(String columnLabel, Date x) throws SQLException {
        try {
            resultSet.updateDate(columnLabel, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of updateDate.
     */
    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException {
        try {
            resultSet.updateDate(columnIndex, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Stages a double value.
     */
    @Override
    public void updateDouble(String columnLabel, double x) throws SQLException {
        try {
            resultSet.updateDouble(columnLabel, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of updateDouble.
     */
    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {
        try {
            resultSet.updateDouble(columnIndex, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Stages a float value.
     */
    @Override
    public void updateFloat(String columnLabel, float x) throws SQLException {
        try {
            resultSet.updateFloat(columnLabel, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of updateFloat.
     */
    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException {
        try {
            resultSet.updateFloat(columnIndex, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Stages an int value.
     */
    @Override
    public void updateInt(String columnLabel, int x) throws SQLException {
        try {
            resultSet.updateInt(columnLabel, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of updateInt.
     */
    @Override
    public void updateInt(int columnIndex, int x) throws SQLException {
        try {
            resultSet.updateInt(columnIndex, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Stages a long value.
     */
    @Override
    public void updateLong(String columnLabel, long x) throws SQLException {
        try {
            resultSet.updateLong(columnLabel, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of updateLong.
     */
    @Override
    public void updateLong(int columnIndex, long x) throws SQLException {
        try {
            resultSet.updateLong(columnIndex, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * National-character Reader with a long length, forwarded unread.
     */
    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        try {
            resultSet.updateNCharacterStream(columnLabel, reader, length);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * National-character Reader without a length.
     */
    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
        try {
            resultSet.updateNCharacterStream(columnLabel, reader);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form with a length.
     */
    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        try {
            resultSet.updateNCharacterStream(columnIndex, x, length);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form without a length.
     */
    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        try {
            resultSet.updateNCharacterStream(columnIndex, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * NClob content from a Reader with a length.
     */
    @Override
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
        try {
            resultSet.updateNClob(columnLabel, reader, length);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * NClob content from a Reader with no length.
     */
    @Override
    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
        try {
            resultSet.updateNClob(columnLabel, reader);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Stages an existing NClob object as is.
     */
    @Override
    public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
        try {
            resultSet.updateNClob(columnLabel, nClob);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form with a Reader and length.
     */
    @Override
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
        try {
            resultSet.updateNClob(columnIndex, reader, length);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form with a Reader only.
     */
    @Override
    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        try {
            resultSet.updateNClob(columnIndex, reader);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form with an NClob object.
     */
    @Override
    public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
        try {
            resultSet.updateNClob(columnIndex, nClob);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Stages a national-character string.
     */
    @Override
    public void updateNString(String columnLabel, String nString) throws SQLException {
        try {
            resultSet.updateNString(columnLabel, nString);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of updateNString.
     */
    @Override
    public void updateNString(int columnIndex, String nString) throws SQLException {
        try {
            resultSet.updateNString(columnIndex, nString);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Stages SQL NULL for the column; a null object passed to other update methods is handled
     * however the delegate handles it.
     */
    @Override
    public void updateNull(String columnLabel) throws SQLException {
        try {
            resultSet.updateNull(columnLabel);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of updateNull.
     */
    @Override
    public void updateNull(int columnIndex) throws SQLException {
        try {
            resultSet.updateNull(columnIndex);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Object plus scale or length, both forwarded; their interpretation depends on the object's
     * type in the delegate.
     */
    @Override
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        try {
            resultSet.updateObject(columnLabel, x, scaleOrLength);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Object without a scale; the delegate chooses the SQL type.
     */
    @Override
    public void updateObject(String columnLabel, Object x) throws SQLException {
        try {
            resultSet.updateObject(columnLabel, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form with a scale or length.
     */
    @Override
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        try {
            resultSet.updateObject(columnIndex, x, scaleOrLength);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form without a scale.
     */
    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {
        try {
            resultSet.updateObject(columnIndex, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Stages a Ref object.
     */
    @Override
    public void updateRef(String columnLabel, Ref x) throws SQLException {
        try {
            resultSet.updateRef(columnLabel, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of updateRef.
     */
    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        try {
            resultSet.updateRef(columnIndex, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Writes the values staged by the update methods for the current row; this is the step where
     * they reach the data source, and errors are reported before rethrowing.
     */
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

    /**
     * Stages a RowId value.
     */
    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        try {
            resultSet.updateRowId(columnLabel, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of updateRowId.
     */
    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        try {
            resultSet.updateRowId(columnIndex, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Stages an SQLXML object.
     */
    @Override
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
        try {
            resultSet.updateSQLXML(columnLabel, xmlObject);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of updateSQLXML.
     */
    @Override
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
        try {
            resultSet.updateSQLXML(columnIndex, xmlObject);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Stages a short value.
     */
    @Override
    public void updateShort(String columnLabel, short x) throws SQLException {
        try {
            resultSet.updateShort(columnLabel, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of updateShort.
     */
    @Override
    public void updateShort(int columnIndex, short x) throws SQLException {
        try {
            resultSet.updateShort(columnIndex, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Stages a string value; null handling is the delegate's.
     */
    @Override
    public void updateString(String columnLabel, String x) throws SQLException {
        try {
            resultSet.updateString(columnLabel, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of updateString.
     */
    @Override
    public void updateString(int columnIndex, String x) throws SQLException {
        try {
            resultSet.updateString(columnIndex, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Stages a Time value.
     */
    @Override
    public void updateTime(String columnLabel, Time x) throws SQLException {
        try {
            resultSet.updateTime(columnLabel, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of updateTime.
     */
    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException {
        try {
            resultSet.updateTime(columnIndex, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Stages a Timestamp value.
     */
    @Override
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        try {
            resultSet.updateTimestamp(columnLabel, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Index form of updateTimestamp.
     */
    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        try {
            resultSet.updateTimestamp(columnIndex, x);
        } catch (NullPointerException e) {
            throw resultSetClosedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Because every getter here reads from the same delegate with no caching, its answer always
     * matches the last getter called through this wrapper, for example true after getInt on a NULL
     * column returned 0.
     */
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
