/*
 * Presents a driver ResultSet under the ResultSet interface while tying it to the statement
 * wrapper that produced it. Every cursor move, getter and updater forwards unchanged to the held
 * driver result set, so position, the last-read-null flag and pending row changes all live there.
 * Only getStatement answers from the wrapper, returning the stored WrappedStatement instead of the
 * driver's own statement. unwrap and isWrapperFor check the wrapper's own type before asking the
 * driver. Objects handed back, such as streams, LOBs, arrays and metadata, come straight from the
 * driver and are not wrapped.
 */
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
 * A result set read through a connection handle: its statement is the wrapping statement (null
 * for the result sets of metadata calls).
 */
public class WrappedResultSet implements ResultSet
{
    /**
     * This is the wrapping statement handed out by getStatement, and it may be null. Nothing in
     * this class dereferences it, so a null is seen only by callers of getStatement.
     */
    protected final WrappedStatement statement;
    /**
     * This is the driver's result set. Every forwarding method reads from and writes to this one
     * object, so cursor position, warnings and pending row updates are all its state.
     */
    protected final ResultSet resultSet;

    /**
     * Stores both references without checks. A null resultSet is not rejected here and would
     * surface as a NullPointerException on the first forwarded call.
     */
    public WrappedResultSet(WrappedStatement statement, ResultSet resultSet)
    {
        this.statement = statement;
        this.resultSet = resultSet;
    }

    /**
     * Advances the driver cursor, which starts before the first row. The first call moves to row
     * 1, and the call that passes the last row returns false; on an empty result the very first
     * call returns false.
     */
    @Override
    public boolean next() throws SQLException
    {
        return resultSet.next();
    }

    /**
     * Closes only the driver result set. The stored statement is not touched, so closing this
     * wrapper leaves that statement open.
     */
    @Override
    public void close() throws SQLException
    {
        resultSet.close();
    }

    /**
     * Answers for the last getter called on the driver result set. Because every getter here
     * forwards to that same object, getInt then wasNull works through the wrapper: a SQL NULL read
     * by getInt gives 0, and wasNull then returns true.
     */
    @Override
    public boolean wasNull() throws SQLException
    {
        return resultSet.wasNull();
    }

    /**
     * Column indexes are 1-based: for "SELECT id, name", getString(2) reads name. Conversion from
     * the column type to the requested Java type is done by the driver.
     */
    @Override
    public String getString(int columnIndex) throws SQLException
    {
        return resultSet.getString(columnIndex);
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException
    {
        return resultSet.getBoolean(columnIndex);
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException
    {
        return resultSet.getByte(columnIndex);
    }

    @Override
    public short getShort(int columnIndex) throws SQLException
    {
        return resultSet.getShort(columnIndex);
    }

    @Override
    public int getInt(int columnIndex) throws SQLException
    {
        return resultSet.getInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) throws SQLException
    {
        return resultSet.getLong(columnIndex);
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException
    {
        return resultSet.getFloat(columnIndex);
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException
    {
        return resultSet.getDouble(columnIndex);
    }

    /**
     * This scale overload is deprecated in JDBC and forwarded unchanged. The scale-less
     * getBigDecimal further down returns the value at its full precision.
     */
    @Override
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
    {
        return resultSet.getBigDecimal(columnIndex, scale);
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException
    {
        return resultSet.getBytes(columnIndex);
    }

    @Override
    public Date getDate(int columnIndex) throws SQLException
    {
        return resultSet.getDate(columnIndex);
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException
    {
        return resultSet.getTime(columnIndex);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException
    {
        return resultSet.getTimestamp(columnIndex);
    }

    /**
     * Streams returned here are the driver's own. JDBC lets a driver invalidate them when another
     * column is read or the cursor moves, so the caller should consume one before the next getter
     * or next().
     */
    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException
    {
        return resultSet.getAsciiStream(columnIndex);
    }

    /**
     * getUnicodeStream is deprecated in JDBC and forwarded as it is.
     */
    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException
    {
        return resultSet.getUnicodeStream(columnIndex);
    }

    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException
    {
        return resultSet.getBinaryStream(columnIndex);
    }

    /**
     * Label-based getters resolve the label through the driver. With duplicate labels, JDBC uses
     * the first matching column, and findColumn below exposes the same lookup.
     */
    @Override
    public String getString(String columnLabel) throws SQLException
    {
        return resultSet.getString(columnLabel);
    }

    @Override
    public boolean getBoolean(String columnLabel) throws SQLException
    {
        return resultSet.getBoolean(columnLabel);
    }

    @Override
    public byte getByte(String columnLabel) throws SQLException
    {
        return resultSet.getByte(columnLabel);
    }

    @Override
    public short getShort(String columnLabel) throws SQLException
    {
        return resultSet.getShort(columnLabel);
    }

    @Override
    public int getInt(String columnLabel) throws SQLException
    {
        return resultSet.getInt(columnLabel);
    }

    @Override
    public long getLong(String columnLabel) throws SQLException
    {
        return resultSet.getLong(columnLabel);
    }

    @Override
    public float getFloat(String columnLabel) throws SQLException
    {
        return resultSet.getFloat(columnLabel);
    }

    @Override
    public double getDouble(String columnLabel) throws SQLException
    {
        return resultSet.getDouble(columnLabel);
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException
    {
        return resultSet.getBigDecimal(columnLabel, scale);
    }

    @Override
    public byte[] getBytes(String columnLabel) throws SQLException
    {
        return resultSet.getBytes(columnLabel);
    }

    @Override
    public Date getDate(String columnLabel) throws SQLException
    {
        return resultSet.getDate(columnLabel);
    }

    @Override
    public Time getTime(String columnLabel) throws SQLException
    {
        return resultSet.getTime(columnLabel);
    }

    @Override
    public Timestamp getTimestamp(String columnLabel) throws SQLException
    {
        return resultSet.getTimestamp(columnLabel);
    }

    @Override
    public InputStream getAsciiStream(String columnLabel) throws SQLException
    {
        return resultSet.getAsciiStream(columnLabel);
    }

    @Override
    public InputStream getUnicodeStream(String columnLabel) throws SQLException
    {
        return resultSet.getUnicodeStream(columnLabel);
    }

    @Override
    public InputStream getBinaryStream(String columnLabel) throws SQLException
    {
        return resultSet.getBinaryStream(columnLabel);
    }

    /**
     * These are only the warnings of the driver result set; warnings raised on the statement are
     * kept on the statement.
     */
    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        return resultSet.getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException
    {
        resultSet.clearWarnings();
    }

    @Override
    public String getCursorName() throws SQLException
    {
        return resultSet.getCursorName();
    }

    /**
     * Returns the driver's ResultSetMetaData unwrapped. Its column numbering matches the 1-based
     * indexes used by the getters here.
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        return resultSet.getMetaData();
    }

    @Override
    public Object getObject(int columnIndex) throws SQLException
    {
        return resultSet.getObject(columnIndex);
    }

    @Override
    public Object getObject(String columnLabel) throws SQLException
    {
        return resultSet.getObject(columnLabel);
    }

    /**
     * Returns the 1-based index for a label, so a loop can call findColumn once and then use the
     * faster index getters on every row.
     */
    @Override
    public int findColumn(String columnLabel) throws SQLException
    {
        return resultSet.findColumn(columnLabel);
    }

    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException
    {
        return resultSet.getCharacterStream(columnIndex);
    }

    @Override
    public Reader getCharacterStream(String columnLabel) throws SQLException
    {
        return resultSet.getCharacterStream(columnLabel);
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException
    {
        return resultSet.getBigDecimal(columnIndex);
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException
    {
        return resultSet.getBigDecimal(columnLabel);
    }

    @Override
    public boolean isBeforeFirst() throws SQLException
    {
        return resultSet.isBeforeFirst();
    }

    @Override
    public boolean isAfterLast() throws SQLException
    {
        return resultSet.isAfterLast();
    }

    @Override
    public boolean isFirst() throws SQLException
    {
        return resultSet.isFirst();
    }

    @Override
    public boolean isLast() throws SQLException
    {
        return resultSet.isLast();
    }

    /**
     * beforeFirst, afterLast, first, last, absolute, relative and previous need a scrollable
     * result. On a forward-only one the driver throws.
     */
    @Override
    public void beforeFirst() throws SQLException
    {
        resultSet.beforeFirst();
    }

    @Override
    public void afterLast() throws SQLException
    {
        resultSet.afterLast();
    }

    @Override
    public boolean first() throws SQLException
    {
        return resultSet.first();
    }

    @Override
    public boolean last() throws SQLException
    {
        return resultSet.last();
    }

    @Override
    public int getRow() throws SQLException
    {
        return resultSet.getRow();
    }

    /**
     * Positive rows count from the start and negative rows from the end. absolute(1) is the first
     * row, absolute(-1) the last, and absolute(0) leaves the cursor before the first row; the
     * boolean says whether it landed on a row.
     */
    @Override
    public boolean absolute(int row) throws SQLException
    {
        return resultSet.absolute(row);
    }

    /**
     * Moves from the current row: relative(0) stays put and relative(-1) acts like previous().
     * Running off either end leaves the cursor before the first row or after the last and returns
     * false.
     */
    @Override
    public boolean relative(int rows) throws SQLException
    {
        return resultSet.relative(rows);
    }

    @Override
    public boolean previous() throws SQLException
    {
        return resultSet.previous();
    }

    /**
     * Fetch direction and size are hints passed to the driver. The wrapper keeps no copy, so the
     * getters return whatever the driver chose to keep.
     */
    @Override
    public void setFetchDirection(int direction) throws SQLException
    {
        resultSet.setFetchDirection(direction);
    }

    @Override
    public int getFetchDirection() throws SQLException
    {
        return resultSet.getFetchDirection();
    }

    @Override
    public void setFetchSize(int rows) throws SQLException
    {
        resultSet.setFetchSize(rows);
    }

    @Override
    public int getFetchSize() throws SQLException
    {
        return resultSet.getFetchSize();
    }

    /**
     * Type and concurrency were fixed when the driver statement created this result. They decide
     * which cursor moves and update calls the driver accepts.
     */
    @Override
    public int getType() throws SQLException
    {
        return resultSet.getType();
    }

    @Override
    public int getConcurrency() throws SQLException
    {
        return resultSet.getConcurrency();
    }

    /**
     * rowUpdated, rowInserted and rowDeleted report only what the driver can detect. The wrapper
     * does not track the update calls made through it.
     */
    @Override
    public boolean rowUpdated() throws SQLException
    {
        return resultSet.rowUpdated();
    }

    @Override
    public boolean rowInserted() throws SQLException
    {
        return resultSet.rowInserted();
    }

    @Override
    public boolean rowDeleted() throws SQLException
    {
        return resultSet.rowDeleted();
    }

    /**
     * The update methods change column values in the driver's current row, or in its insert row
     * after moveToInsertRow. Nothing reaches the database until updateRow or insertRow, and moving
     * the cursor first discards the pending changes.
     */
    @Override
    public void updateNull(int columnIndex) throws SQLException
    {
        resultSet.updateNull(columnIndex);
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException
    {
        resultSet.updateBoolean(columnIndex, x);
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException
    {
        resultSet.updateByte(columnIndex, x);
    }

    @Override
    public void updateShort(int columnIndex, short x) throws SQLException
    {
        resultSet.updateShort(columnIndex, x);
    }

    @Override
    public void updateInt(int columnIndex, int x) throws SQLException
    {
        resultSet.updateInt(columnIndex, x);
    }

    @Override
    public void updateLong(int columnIndex, long x) throws SQLException
    {
        resultSet.updateLong(columnIndex, x);
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException
    {
        resultSet.updateFloat(columnIndex, x);
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException
    {
        resultSet.updateDouble(columnIndex, x);
    }

    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException
    {
        resultSet.updateBigDecimal(columnIndex, x);
    }

    @Override
    public void updateString(int columnIndex, String x) throws SQLException
    {
        resultSet.updateString(columnIndex, x);
    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException
    {
        resultSet.updateBytes(columnIndex, x);
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException
    {
        resultSet.updateDate(columnIndex, x);
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException
    {
        resultSet.updateTime(columnIndex, x);
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException
    {
        resultSet.updateTimestamp(columnIndex, x);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException
    {
        resultSet.updateAsciiStream(columnIndex, x, length);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException
    {
        resultSet.updateBinaryStream(columnIndex, x, length);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException
    {
        resultSet.updateCharacterStream(columnIndex, x, length);
    }

    /**
     * scaleOrLength is passed untouched. JDBC reads it as decimal digits for BigDecimal values and
     * as a length for stream or reader values, and ignores it otherwise.
     */
    @Override
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException
    {
        resultSet.updateObject(columnIndex, x, scaleOrLength);
    }

    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException
    {
        resultSet.updateObject(columnIndex, x);
    }

    @Override
    public void updateNull(String columnLabel) throws SQLException
    {
        resultSet.updateNull(columnLabel);
    }

    @Override
    public void updateBoolean(String columnLabel, boolean x) throws SQLException
    {
        resultSet.updateBoolean(columnLabel, x);
    }

    @Override
    public void updateByte(String columnLabel, byte x) throws SQLException
    {
        resultSet.updateByte(columnLabel, x);
    }

    @Override
    public void updateShort(String columnLabel, short x) throws SQLException
    {
        resultSet.updateShort(columnLabel, x);
    }

    @Override
    public void updateInt(String columnLabel, int x) throws SQLException
    {
        resultSet.updateInt(columnLabel, x);
    }

    @Override
    public void updateLong(String columnLabel, long x) throws SQLException
    {
        resultSet.updateLong(columnLabel, x);
    }

    @Override
    public void updateFloat(String columnLabel, float x) throws SQLException
    {
        resultSet.updateFloat(columnLabel, x);
    }

    @Override
    public void updateDouble(String columnLabel, double x) throws SQLException
    {
        resultSet.updateDouble(columnLabel, x);
    }

    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException
    {
        resultSet.updateBigDecimal(columnLabel, x);
    }

    @Override
    public void updateString(String columnLabel, String x) throws SQLException
    {
        resultSet.updateString(columnLabel, x);
    }

    @Override
    public void updateBytes(String columnLabel, byte[] x) throws SQLException
    {
        resultSet.updateBytes(columnLabel, x);
    }

    @Override
    public void updateDate(String columnLabel, Date x) throws SQLException
    {
        resultSet.updateDate(columnLabel, x);
    }

    @Override
    public void updateTime(String columnLabel, Time x) throws SQLException
    {
        resultSet.updateTime(columnLabel, x);
    }

    @Override
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException
    {
        resultSet.updateTimestamp(columnLabel, x);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException
    {
        resultSet.updateAsciiStream(columnLabel, x, length);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException
    {
        resultSet.updateBinaryStream(columnLabel, x, length);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException
    {
        resultSet.updateCharacterStream(columnLabel, reader, length);
    }

    @Override
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException
    {
        resultSet.updateObject(columnLabel, x, scaleOrLength);
    }

    @Override
    public void updateObject(String columnLabel, Object x) throws SQLException
    {
        resultSet.updateObject(columnLabel, x);
    }

    /**
     * To insert, call moveToInsertRow, then the update calls for each column, then insertRow, then
     * moveToCurrentRow to return to the row the cursor was on.
     */
    @Override
    public void insertRow() throws SQLException
    {
        resultSet.insertRow();
    }

    @Override
    public void updateRow() throws SQLException
    {
        resultSet.updateRow();
    }

    @Override
    public void deleteRow() throws SQLException
    {
        resultSet.deleteRow();
    }

    /**
     * refreshRow reloads the current row from the database and drops any pending updates on it.
     * cancelRowUpdates drops them without reloading.
     */
    @Override
    public void refreshRow() throws SQLException
    {
        resultSet.refreshRow();
    }

    @Override
    public void cancelRowUpdates() throws SQLException
    {
        resultSet.cancelRowUpdates();
    }

    @Override
    public void moveToInsertRow() throws SQLException
    {
        resultSet.moveToInsertRow();
    }

    @Override
    public void moveToCurrentRow() throws SQLException
    {
        resultSet.moveToCurrentRow();
    }

    /**
     * This is the one accessor that is not forwarded. It returns the stored wrapping statement
     * instead of the driver's statement, so code that goes from a result set back to its statement
     * stays on the wrapper, or gets null when none was stored.
     */
    @Override
    public Statement getStatement() throws SQLException
    {
        return statement;
    }

    /**
     * The map links SQL user-defined types to Java classes for this call only, and the driver
     * applies it.
     */
    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException
    {
        return resultSet.getObject(columnIndex, map);
    }

    /**
     * Ref, Blob, Clob and Array values come from the driver unwrapped. An Array's own getResultSet
     * therefore yields a driver result set, not a WrappedResultSet.
     */
    @Override
    public Ref getRef(int columnIndex) throws SQLException
    {
        return resultSet.getRef(columnIndex);
    }

    @Override
    public Blob getBlob(int columnIndex) throws SQLException
    {
        return resultSet.getBlob(columnIndex);
    }

    @Override
    public Clob getClob(int columnIndex) throws SQLException
    {
        return resultSet.getClob(columnIndex);
    }

    @Override
    public Array getArray(int columnIndex) throws SQLException
    {
        return resultSet.getArray(columnIndex);
    }

    @Override
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException
    {
        return resultSet.getObject(columnLabel, map);
    }

    @Override
    public Ref getRef(String columnLabel) throws SQLException
    {
        return resultSet.getRef(columnLabel);
    }

    @Override
    public Blob getBlob(String columnLabel) throws SQLException
    {
        return resultSet.getBlob(columnLabel);
    }

    @Override
    public Clob getClob(String columnLabel) throws SQLException
    {
        return resultSet.getClob(columnLabel);
    }

    @Override
    public Array getArray(String columnLabel) throws SQLException
    {
        return resultSet.getArray(columnLabel);
    }

    /**
     * The Calendar supplies the time zone the driver uses to build the value when the stored value
     * carries none.
     */
    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException
    {
        return resultSet.getDate(columnIndex, cal);
    }

    @Override
    public Date getDate(String columnLabel, Calendar cal) throws SQLException
    {
        return resultSet.getDate(columnLabel, cal);
    }

    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException
    {
        return resultSet.getTime(columnIndex, cal);
    }

    @Override
    public Time getTime(String columnLabel, Calendar cal) throws SQLException
    {
        return resultSet.getTime(columnLabel, cal);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException
    {
        return resultSet.getTimestamp(columnIndex, cal);
    }

    @Override
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException
    {
        return resultSet.getTimestamp(columnLabel, cal);
    }

    /**
     * Forwards unchanged; a stored value that is not a valid URL makes the driver throw.
     */
    @Override
    public URL getURL(int columnIndex) throws SQLException
    {
        return resultSet.getURL(columnIndex);
    }

    @Override
    public URL getURL(String columnLabel) throws SQLException
    {
        return resultSet.getURL(columnLabel);
    }

    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException
    {
        resultSet.updateRef(columnIndex, x);
    }

    @Override
    public void updateRef(String columnLabel, Ref x) throws SQLException
    {
        resultSet.updateRef(columnLabel, x);
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException
    {
        resultSet.updateBlob(columnIndex, x);
    }

    @Override
    public void updateBlob(String columnLabel, Blob x) throws SQLException
    {
        resultSet.updateBlob(columnLabel, x);
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException
    {
        resultSet.updateClob(columnIndex, x);
    }

    @Override
    public void updateClob(String columnLabel, Clob x) throws SQLException
    {
        resultSet.updateClob(columnLabel, x);
    }

    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException
    {
        resultSet.updateArray(columnIndex, x);
    }

    @Override
    public void updateArray(String columnLabel, Array x) throws SQLException
    {
        resultSet.updateArray(columnLabel, x);
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException
    {
        return resultSet.getRowId(columnIndex);
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException
    {
        return resultSet.getRowId(columnLabel);
    }

    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException
    {
        resultSet.updateRowId(columnIndex, x);
    }

    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException
    {
        resultSet.updateRowId(columnLabel, x);
    }

    /**
     * Holdability, like type and concurrency, belongs to the driver result set and was set when
     * its statement was created.
     */
    @Override
    public int getHoldability() throws SQLException
    {
        return resultSet.getHoldability();
    }

    /**
     * Reports the driver result set's state. This can turn true without close() being called here,
     * for example when the driver closes it along with its statement.
     */
    @Override
    public boolean isClosed() throws SQLException
    {
        return resultSet.isClosed();
    }

    /**
     * The N-prefixed methods handle national-character columns and forward exactly like the plain
     * string methods.
     */
    @Override
    public void updateNString(int columnIndex, String nString) throws SQLException
    {
        resultSet.updateNString(columnIndex, nString);
    }

    @Override
    public void updateNString(String columnLabel, String nString) throws SQLException
    {
        resultSet.updateNString(columnLabel, nString);
    }

    @Override
    public void updateNClob(int columnIndex, NClob nClob) throws SQLException
    {
        resultSet.updateNClob(columnIndex, nClob);
    }

    @Override
    public void updateNClob(String columnLabel, NClob nClob) throws SQLException
    {
        resultSet.updateNClob(columnLabel, nClob);
    }

    @Override
    public NClob getNClob(int columnIndex) throws SQLException
    {
        return resultSet.getNClob(columnIndex);
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException
    {
        return resultSet.getNClob(columnLabel);
    }

    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException
    {
        return resultSet.getSQLXML(columnIndex);
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException
    {
        return resultSet.getSQLXML(columnLabel);
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException
    {
        resultSet.updateSQLXML(columnIndex, xmlObject);
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException
    {
        resultSet.updateSQLXML(columnLabel, xmlObject);
    }

    @Override
    public String getNString(int columnIndex) throws SQLException
    {
        return resultSet.getNString(columnIndex);
    }

    @Override
    public String getNString(String columnLabel) throws SQLException
    {
        return resultSet.getNString(columnLabel);
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException
    {
        return resultSet.getNCharacterStream(columnIndex);
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException
    {
        return resultSet.getNCharacterStream(columnLabel);
    }

    /**
     * The long-length stream updaters and the int-length ones above are separate calls, so the
     * driver sees the overload the caller chose.
     */
    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException
    {
        resultSet.updateNCharacterStream(columnIndex, x, length);
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
    {
        resultSet.updateNCharacterStream(columnLabel, reader, length);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException
    {
        resultSet.updateAsciiStream(columnIndex, x, length);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException
    {
        resultSet.updateBinaryStream(columnIndex, x, length);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException
    {
        resultSet.updateCharacterStream(columnIndex, x, length);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException
    {
        resultSet.updateAsciiStream(columnLabel, x, length);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException
    {
        resultSet.updateBinaryStream(columnLabel, x, length);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
    {
        resultSet.updateCharacterStream(columnLabel, reader, length);
    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException
    {
        resultSet.updateBlob(columnIndex, inputStream, length);
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException
    {
        resultSet.updateBlob(columnLabel, inputStream, length);
    }

    @Override
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException
    {
        resultSet.updateClob(columnIndex, reader, length);
    }

    @Override
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException
    {
        resultSet.updateClob(columnLabel, reader, length);
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException
    {
        resultSet.updateNClob(columnIndex, reader, length);
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException
    {
        resultSet.updateNClob(columnLabel, reader, length);
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException
    {
        resultSet.updateNCharacterStream(columnIndex, x);
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException
    {
        resultSet.updateNCharacterStream(columnLabel, reader);
    }

    /**
     * With the length-less updaters, the driver reads the stream to its end. The stream must stay
     * open until updateRow or insertRow runs.
     */
    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException
    {
        resultSet.updateAsciiStream(columnIndex, x);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException
    {
        resultSet.updateBinaryStream(columnIndex, x);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException
    {
        resultSet.updateCharacterStream(columnIndex, x);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException
    {
        resultSet.updateAsciiStream(columnLabel, x);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException
    {
        resultSet.updateBinaryStream(columnLabel, x);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException
    {
        resultSet.updateCharacterStream(columnLabel, reader);
    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException
    {
        resultSet.updateBlob(columnIndex, inputStream);
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException
    {
        resultSet.updateBlob(columnLabel, inputStream);
    }

    @Override
    public void updateClob(int columnIndex, Reader reader) throws SQLException
    {
        resultSet.updateClob(columnIndex, reader);
    }

    @Override
    public void updateClob(String columnLabel, Reader reader) throws SQLException
    {
        resultSet.updateClob(columnLabel, reader);
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader) throws SQLException
    {
        resultSet.updateNClob(columnIndex, reader);
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader) throws SQLException
    {
        resultSet.updateNClob(columnLabel, reader);
    }

    /**
     * Asks the driver to convert to the requested type, for example getObject(1, Long.class) for a
     * BIGINT column. A type the driver cannot convert to makes it throw.
     */
    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
    {
        return resultSet.getObject(columnIndex, type);
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException
    {
        return resultSet.getObject(columnLabel, type);
    }

    /**
     * Checks the wrapper first: unwrap(ResultSet.class) or unwrap(WrappedResultSet.class) returns
     * this object. Only a type the wrapper is not, such as a driver-specific class, goes to the
     * driver's unwrap, so reaching the raw driver result set needs a type that it implements and
     * the wrapper does not.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        if (iface.isInstance(this))
            return iface.cast(this);
        return resultSet.unwrap(iface);
    }

    /**
     * Mirrors unwrap: it returns true for any type this wrapper is an instance of without
     * consulting the driver, and otherwise gives the driver's answer. As a result, isWrapperFor
     * and unwrap agree on which object a given type reaches.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return iface.isInstance(this) || resultSet.isWrapperFor(iface);
    }

}
