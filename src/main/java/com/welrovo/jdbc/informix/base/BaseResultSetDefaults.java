/*
 * Gives each shown java.sql.ResultSet method a body, so a subclass only has to override the calls
 * it actually serves. Every call by column number, and every call that takes no column at all,
 * throws java.sql.SQLFeatureNotSupportedException carrying just the method name as its message.
 * Each call by column label first calls findColumn(columnLabel) and then hands the resulting int,
 * with the other arguments unchanged, to the overload by column number. Both of those calls are
 * virtual, so overrides of findColumn or of an index overload change what the label forms do. The
 * class keeps no fields and needs no order of calls.
 */
package com.welrovo.jdbc.informix.base;

/**
 * The calls of java.sql.ResultSet that this driver does not offer: each refuses with SQLFeatureNotSupportedException.
 * Calls by column label go to the call by column number. The driver's class extends this and
 * overrides what it offers.
 */
public abstract class BaseResultSetDefaults implements java.sql.ResultSet {

    /**
     * The exception is thrown before x is read, so a null, empty or large array gives the same
     * result; callers only ever see SQLFeatureNotSupportedException with message "updateBytes".
     */
    @Override
    public void updateBytes(int columnIndex, byte[] x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateBytes");
    }

    /**
     * Runs findColumn(columnLabel) first and then the index form; with findColumn as written
     * below, the exception comes from findColumn, so its message is "findColumn" and not
     * "updateBytes".
     */
    @Override
    public void updateBytes(java.lang.String columnLabel, byte[] x) throws java.sql.SQLException {
        // A virtual call, so if a subclass overrides updateBytes(int, byte[]) that override
        // receives the column number findColumn returned, with no check on its range.
        updateBytes(findColumn(columnLabel), x);
    }

    /**
     * Trace: getBoolean("flag") calls findColumn("flag"). Only if findColumn returns, say, 3 does
     * getBoolean(3) run, and that call then throws unless it is overridden.
     */
    @Override
    public boolean getBoolean(java.lang.String columnLabel) throws java.sql.SQLException {
        return getBoolean(findColumn(columnLabel));
    }

    /**
     * Primitive getters here never return a fallback such as false or 0; every call ends in the
     * exception, so callers cannot mistake an unsupported column for a real value.
     */
    @Override
    public boolean getBoolean(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getBoolean");
    }

    @Override
    public byte getByte(java.lang.String columnLabel) throws java.sql.SQLException {
        return getByte(findColumn(columnLabel));
    }

    @Override
    public byte getByte(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getByte");
    }

    @Override
    public short getShort(java.lang.String columnLabel) throws java.sql.SQLException {
        return getShort(findColumn(columnLabel));
    }

    @Override
    public short getShort(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getShort");
    }

    /**
     * Same rule as the other numeric getters: the column number is not range-checked, so 0,
     * negative or too-large indexes all give the same "getInt" exception.
     */
    @Override
    public int getInt(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getInt");
    }

    /**
     * Source order does not matter for overloads; the int argument from findColumn picks
     * getInt(int) at compile time whether that method is declared above or below.
     */
    @Override
    public int getInt(java.lang.String columnLabel) throws java.sql.SQLException {
        return getInt(findColumn(columnLabel));
    }

    @Override
    public long getLong(java.lang.String columnLabel) throws java.sql.SQLException {
        return getLong(findColumn(columnLabel));
    }

    @Override
    public long getLong(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getLong");
    }

    @Override
    public float getFloat(java.lang.String columnLabel) throws java.sql.SQLException {
        return getFloat(findColumn(columnLabel));
    }

    @Override
    public float getFloat(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getFloat");
    }

    /**
     * Throws before any conversion would happen, so no NaN or 0.0 default is produced for an
     * unsupported column.
     */
    @Override
    public double getDouble(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getDouble");
    }

    @Override
    public double getDouble(java.lang.String columnLabel) throws java.sql.SQLException {
        return getDouble(findColumn(columnLabel));
    }

    @Override
    public byte[] getBytes(java.lang.String columnLabel) throws java.sql.SQLException {
        return getBytes(findColumn(columnLabel));
    }

    @Override
    public byte[] getBytes(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getBytes");
    }

    /**
     * Because next throws instead of returning false, a loop such as while (rs.next()) ends on its
     * first test by exception and never by reaching the end of rows.
     */
    @Override
    public boolean next() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("next");
    }

    /**
     * Cursor positioning calls have no label form and throw directly, whatever the current
     * position.
     */
    @Override
    public boolean last() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("last");
    }

    @Override
    public boolean first() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("first");
    }

    /**
     * close throws too, so try-with-resources on an instance without an override raises this
     * exception when the block exits; if the block itself threw, this one is added to it as
     * suppressed.
     */
    @Override
    public void close() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("close");
    }

    /**
     * No default result-set type is reported; a caller asking for the type gets the exception
     * instead of a constant from java.sql.ResultSet.
     */
    @Override
    public int getType() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getType");
    }

    /**
     * The three index forms of getObject all use the message "getObject", so the message alone
     * does not tell which overload was called.
     */
    @Override
    public java.lang.Object getObject(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getObject");
    }

    /**
     * The static type of map picks getObject(int, Map) here, and map is passed on as given, null
     * included.
     */
    @Override
    public java.lang.Object getObject(java.lang.String columnLabel, java.util.Map<java.lang.String, java.lang.Class<?>> map) throws java.sql.SQLException {
        return getObject(findColumn(columnLabel), map);
    }

    @Override
    public java.lang.Object getObject(java.lang.String columnLabel) throws java.sql.SQLException {
        return getObject(findColumn(columnLabel));
    }

    /**
     * T is carried through to getObject(int, Class<T>), so the label form returns whatever type
     * that overload returns; type is not checked here.
     */
    @Override
    public <T> T getObject(java.lang.String columnLabel, java.lang.Class<T> type) throws java.sql.SQLException {
        return getObject(findColumn(columnLabel), type);
    }

    @Override
    public java.lang.Object getObject(int columnIndex, java.util.Map<java.lang.String, java.lang.Class<?>> map) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getObject");
    }

    @Override
    public <T> T getObject(int columnIndex, java.lang.Class<T> type) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getObject");
    }

    @Override
    public java.sql.Ref getRef(java.lang.String columnLabel) throws java.sql.SQLException {
        return getRef(findColumn(columnLabel));
    }

    @Override
    public java.sql.Ref getRef(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getRef");
    }

    /**
     * Backward movement throws like every other cursor call, so there is no separate fallback for
     * forward-only use.
     */
    @Override
    public boolean previous() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("previous");
    }

    @Override
    public java.sql.Array getArray(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getArray");
    }

    @Override
    public java.sql.Array getArray(java.lang.String columnLabel) throws java.sql.SQLException {
        return getArray(findColumn(columnLabel));
    }

    /**
     * row is not inspected; positive, zero and negative values all give the same "absolute"
     * exception.
     */
    @Override
    public boolean absolute(int row) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("absolute");
    }

    @Override
    public java.sql.Timestamp getTimestamp(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getTimestamp");
    }

    /**
     * cal is passed unchanged to getTimestamp(int, Calendar), so a null Calendar reaches that
     * overload as null.
     */
    @Override
    public java.sql.Timestamp getTimestamp(java.lang.String columnLabel, java.util.Calendar cal) throws java.sql.SQLException {
        return getTimestamp(findColumn(columnLabel), cal);
    }

    @Override
    public java.sql.Timestamp getTimestamp(java.lang.String columnLabel) throws java.sql.SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    @Override
    public java.sql.Timestamp getTimestamp(int columnIndex, java.util.Calendar cal) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getTimestamp");
    }

    @Override
    public java.lang.String getString(java.lang.String columnLabel) throws java.sql.SQLException {
        return getString(findColumn(columnLabel));
    }

    @Override
    public java.lang.String getString(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getString");
    }

    /**
     * This scale overload is deprecated in java.sql.ResultSet; scale is ignored here, so any
     * value, negative included, gives the same exception.
     */
    @Override
    public java.math.BigDecimal getBigDecimal(int columnIndex, int scale) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getBigDecimal");
    }

    @Override
    public java.math.BigDecimal getBigDecimal(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getBigDecimal");
    }

    @Override
    public java.math.BigDecimal getBigDecimal(java.lang.String columnLabel) throws java.sql.SQLException {
        return getBigDecimal(findColumn(columnLabel));
    }

    /**
     * Both arguments are ints at the call, so this resolves to getBigDecimal(int, int) and not to
     * the single-argument form.
     */
    @Override
    public java.math.BigDecimal getBigDecimal(java.lang.String columnLabel, int scale) throws java.sql.SQLException {
        return getBigDecimal(findColumn(columnLabel), scale);
    }

    @Override
    public java.sql.Time getTime(int columnIndex, java.util.Calendar cal) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getTime");
    }

    @Override
    public java.sql.Time getTime(java.lang.String columnLabel) throws java.sql.SQLException {
        return getTime(findColumn(columnLabel));
    }

    @Override
    public java.sql.Time getTime(java.lang.String columnLabel, java.util.Calendar cal) throws java.sql.SQLException {
        return getTime(findColumn(columnLabel), cal);
    }

    @Override
    public java.sql.Time getTime(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getTime");
    }

    /**
     * The Time value is forwarded without checks; only findColumn and updateTime(int, Time) decide
     * the outcome.
     */
    @Override
    public void updateTime(java.lang.String columnLabel, java.sql.Time x) throws java.sql.SQLException {
        updateTime(findColumn(columnLabel), x);
    }

    @Override
    public void updateTime(int columnIndex, java.sql.Time x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateTime");
    }

    /**
     * The Calendar and plain forms of getDate both use the message "getDate".
     */
    @Override
    public java.sql.Date getDate(int columnIndex, java.util.Calendar cal) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getDate");
    }

    @Override
    public java.sql.Date getDate(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getDate");
    }

    @Override
    public java.sql.Date getDate(java.lang.String columnLabel) throws java.sql.SQLException {
        return getDate(findColumn(columnLabel));
    }

    @Override
    public java.sql.Date getDate(java.lang.String columnLabel, java.util.Calendar cal) throws java.sql.SQLException {
        return getDate(findColumn(columnLabel), cal);
    }

    /**
     * No URL parsing happens here; the label form reaches getURL(int) only if findColumn returns.
     */
    @Override
    public java.net.URL getURL(java.lang.String columnLabel) throws java.sql.SQLException {
        return getURL(findColumn(columnLabel));
    }

    @Override
    public java.net.URL getURL(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getURL");
    }

    /**
     * rows is not inspected, so relative(0), which would leave the cursor in place, still throws.
     */
    @Override
    public boolean relative(int rows) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("relative");
    }

    /**
     * Every label method in this class goes through here, so this body makes each of them fail
     * with message "findColumn". Overriding only findColumn lets label calls reach the index
     * forms, which still throw unless they are overridden as well; null or unknown labels get no
     * special handling.
     */
    @Override
    public int findColumn(java.lang.String columnLabel) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("findColumn");
    }

    /**
     * wasNull throws as well, so it cannot be used to check a value read by any getter that this
     * class provides.
     */
    @Override
    public boolean wasNull() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("wasNull");
    }

    @Override
    public java.io.InputStream getAsciiStream(java.lang.String columnLabel) throws java.sql.SQLException {
        return getAsciiStream(findColumn(columnLabel));
    }

    @Override
    public java.io.InputStream getAsciiStream(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getAsciiStream");
    }

    /**
     * getUnicodeStream is deprecated in java.sql.ResultSet; both of its forms end in this
     * exception.
     */
    @Override
    public java.io.InputStream getUnicodeStream(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getUnicodeStream");
    }

    @Override
    public java.io.InputStream getUnicodeStream(java.lang.String columnLabel) throws java.sql.SQLException {
        return getUnicodeStream(findColumn(columnLabel));
    }

    @Override
    public java.io.InputStream getBinaryStream(java.lang.String columnLabel) throws java.sql.SQLException {
        return getBinaryStream(findColumn(columnLabel));
    }

    @Override
    public java.io.InputStream getBinaryStream(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getBinaryStream");
    }

    /**
     * getWarnings throws instead of returning null for an empty warning chain, and clearWarnings
     * below throws too.
     */
    @Override
    public java.sql.SQLWarning getWarnings() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getWarnings");
    }

    @Override
    public void clearWarnings() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("clearWarnings");
    }

    @Override
    public java.lang.String getCursorName() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getCursorName");
    }

    /**
     * No ResultSetMetaData is built here, so column counts or names cannot be read through this
     * class.
     */
    @Override
    public java.sql.ResultSetMetaData getMetaData() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getMetaData");
    }

    @Override
    public java.io.Reader getCharacterStream(java.lang.String columnLabel) throws java.sql.SQLException {
        return getCharacterStream(findColumn(columnLabel));
    }

    @Override
    public java.io.Reader getCharacterStream(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getCharacterStream");
    }

    /**
     * The four position tests throw rather than reporting false, so they say nothing about where
     * the cursor is.
     */
    @Override
    public boolean isBeforeFirst() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("isBeforeFirst");
    }

    @Override
    public boolean isAfterLast() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("isAfterLast");
    }

    @Override
    public boolean isFirst() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("isFirst");
    }

    @Override
    public boolean isLast() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("isLast");
    }

    @Override
    public void beforeFirst() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("beforeFirst");
    }

    @Override
    public void afterLast() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("afterLast");
    }

    /**
     * getRow throws instead of returning 0 for no current row.
     */
    @Override
    public int getRow() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getRow");
    }

    /**
     * direction is not compared with the FETCH_ constants of java.sql.ResultSet; every value,
     * valid or not, gives the same exception.
     */
    @Override
    public void setFetchDirection(int direction) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setFetchDirection");
    }

    @Override
    public int getFetchDirection() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getFetchDirection");
    }

    /**
     * rows is not checked, so a zero, negative or very large fetch size all give the same
     * exception.
     */
    @Override
    public void setFetchSize(int rows) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setFetchSize");
    }

    @Override
    public int getFetchSize() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getFetchSize");
    }

    @Override
    public int getConcurrency() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getConcurrency");
    }

    @Override
    public boolean rowUpdated() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("rowUpdated");
    }

    @Override
    public boolean rowInserted() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("rowInserted");
    }

    @Override
    public boolean rowDeleted() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("rowDeleted");
    }

    /**
     * The label form passes only the index from findColumn; there is no value to carry along.
     */
    @Override
    public void updateNull(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateNull");
    }

    @Override
    public void updateNull(java.lang.String columnLabel) throws java.sql.SQLException {
        updateNull(findColumn(columnLabel));
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateBoolean");
    }

    @Override
    public void updateBoolean(java.lang.String columnLabel, boolean x) throws java.sql.SQLException {
        updateBoolean(findColumn(columnLabel), x);
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateByte");
    }

    @Override
    public void updateByte(java.lang.String columnLabel, byte x) throws java.sql.SQLException {
        updateByte(findColumn(columnLabel), x);
    }

    @Override
    public void updateShort(int columnIndex, short x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateShort");
    }

    @Override
    public void updateShort(java.lang.String columnLabel, short x) throws java.sql.SQLException {
        updateShort(findColumn(columnLabel), x);
    }

    @Override
    public void updateInt(int columnIndex, int x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateInt");
    }

    /**
     * Each primitive update label form passes x on unchanged; the value is never converted or
     * range-checked here.
     */
    @Override
    public void updateInt(java.lang.String columnLabel, int x) throws java.sql.SQLException {
        updateInt(findColumn(columnLabel), x);
    }

    @Override
    public void updateLong(java.lang.String columnLabel, long x) throws java.sql.SQLException {
        updateLong(findColumn(columnLabel), x);
    }

    @Override
    public void updateLong(int columnIndex, long x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateLong");
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateFloat");
    }

    @Override
    public void updateFloat(java.lang.String columnLabel, float x) throws java.sql.SQLException {
        updateFloat(findColumn(columnLabel), x);
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateDouble");
    }

    @Override
    public void updateDouble(java.lang.String columnLabel, double x) throws java.sql.SQLException {
        updateDouble(findColumn(columnLabel), x);
    }

    @Override
    public void updateBigDecimal(java.lang.String columnLabel, java.math.BigDecimal x) throws java.sql.SQLException {
        updateBigDecimal(findColumn(columnLabel), x);
    }

    @Override
    public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateBigDecimal");
    }

    @Override
    public void updateString(java.lang.String columnLabel, java.lang.String x) throws java.sql.SQLException {
        updateString(findColumn(columnLabel), x);
    }

    @Override
    public void updateString(int columnIndex, java.lang.String x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateString");
    }

    @Override
    public void updateDate(java.lang.String columnLabel, java.sql.Date x) throws java.sql.SQLException {
        updateDate(findColumn(columnLabel), x);
    }

    @Override
    public void updateDate(int columnIndex, java.sql.Date x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateDate");
    }

    @Override
    public void updateTimestamp(java.lang.String columnLabel, java.sql.Timestamp x) throws java.sql.SQLException {
        updateTimestamp(findColumn(columnLabel), x);
    }

    @Override
    public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateTimestamp");
    }

    /**
     * length is a long here, so the call resolves to updateAsciiStream(int, InputStream, long),
     * not to the int-length form.
     */
    @Override
    public void updateAsciiStream(java.lang.String columnLabel, java.io.InputStream x, long length) throws java.sql.SQLException {
        updateAsciiStream(findColumn(columnLabel), x, length);
    }

    @Override
    public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateAsciiStream");
    }

    @Override
    public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateAsciiStream");
    }

    @Override
    public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateAsciiStream");
    }

    @Override
    public void updateAsciiStream(java.lang.String columnLabel, java.io.InputStream x) throws java.sql.SQLException {
        updateAsciiStream(findColumn(columnLabel), x);
    }

    /**
     * length is an int here, so overload resolution picks updateAsciiStream(int, InputStream,
     * int). For example, a length of 10 reaches the int form and 10L would reach the long form;
     * both still throw the same message.
     */
    @Override
    public void updateAsciiStream(java.lang.String columnLabel, java.io.InputStream x, int length) throws java.sql.SQLException {
        updateAsciiStream(findColumn(columnLabel), x, length);
    }

    @Override
    public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateBinaryStream");
    }

    /**
     * The int length picks updateBinaryStream(int, InputStream, int), matching the int-length
     * label form of updateAsciiStream above.
     */
    @Override
    public void updateBinaryStream(java.lang.String columnLabel, java.io.InputStream x, int length) throws java.sql.SQLException {
        updateBinaryStream(findColumn(columnLabel), x, length);
    }

    @Override
    public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateBinaryStream");
    }

    @Override
    public void updateBinaryStream(java.lang.String columnLabel, java.io.InputStream x) throws java.sql.SQLException {
        updateBinaryStream(findColumn(columnLabel), x);
    }

    @Override
    public void updateBinaryStream(java.lang.String columnLabel, java.io.InputStream x, long length) throws java.sql.SQLException {
        updateBinaryStream(findColumn(columnLabel), x, length);
    }

    @Override
    public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateBinaryStream");
    }

    @Override
    public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateCharacterStream");
    }

    @Override
    public void updateCharacterStream(java.lang.String columnLabel, java.io.Reader reader, long length) throws java.sql.SQLException {
        updateCharacterStream(findColumn(columnLabel), reader, length);
    }

    @Override
    public void updateCharacterStream(java.lang.String columnLabel, java.io.Reader reader) throws java.sql.SQLException {
        updateCharacterStream(findColumn(columnLabel), reader);
    }

    @Override
    public void updateCharacterStream(int columnIndex, java.io.Reader x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateCharacterStream");
    }

    /**
     * With an int length this goes to updateCharacterStream(int, Reader, int); the long-length
     * label form above goes to the long overload.
     */
    @Override
    public void updateCharacterStream(java.lang.String columnLabel, java.io.Reader reader, int length) throws java.sql.SQLException {
        updateCharacterStream(findColumn(columnLabel), reader, length);
    }

    @Override
    public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateCharacterStream");
    }

    /**
     * scaleOrLength is forwarded as is, so updateObject(int, Object, int) is chosen and not the
     * two-argument form.
     */
    @Override
    public void updateObject(java.lang.String columnLabel, java.lang.Object x, int scaleOrLength) throws java.sql.SQLException {
        updateObject(findColumn(columnLabel), x, scaleOrLength);
    }

    @Override
    public void updateObject(int columnIndex, java.lang.Object x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateObject");
    }

    @Override
    public void updateObject(int columnIndex, java.lang.Object x, int scaleOrLength) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateObject");
    }

    @Override
    public void updateObject(java.lang.String columnLabel, java.lang.Object x) throws java.sql.SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    /**
     * The row-change calls take no column and throw directly, so no row is ever written, deleted
     * or refreshed through this class.
     */
    @Override
    public void insertRow() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("insertRow");
    }

    @Override
    public void updateRow() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateRow");
    }

    @Override
    public void deleteRow() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("deleteRow");
    }

    @Override
    public void refreshRow() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("refreshRow");
    }

    @Override
    public void cancelRowUpdates() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("cancelRowUpdates");
    }

    /**
     * Moving to or from the insert row throws, so the update methods cannot be used in that mode
     * without overrides.
     */
    @Override
    public void moveToInsertRow() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("moveToInsertRow");
    }

    @Override
    public void moveToCurrentRow() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("moveToCurrentRow");
    }

    /**
     * getStatement throws instead of returning null, so the producing statement cannot be reached
     * from here.
     */
    @Override
    public java.sql.Statement getStatement() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getStatement");
    }

    @Override
    public java.sql.Blob getBlob(java.lang.String columnLabel) throws java.sql.SQLException {
        return getBlob(findColumn(columnLabel));
    }

    @Override
    public java.sql.Blob getBlob(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getBlob");
    }

    @Override
    public java.sql.Clob getClob(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getClob");
    }

    @Override
    public java.sql.Clob getClob(java.lang.String columnLabel) throws java.sql.SQLException {
        return getClob(findColumn(columnLabel));
    }

    @Override
    public void updateRef(int columnIndex, java.sql.Ref x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateRef");
    }

    @Override
    public void updateRef(java.lang.String columnLabel, java.sql.Ref x) throws java.sql.SQLException {
        updateRef(findColumn(columnLabel), x);
    }

    /**
     * The long length selects updateBlob(int, InputStream, long); the label form without a length
     * goes to the two-argument overload.
     */
    @Override
    public void updateBlob(java.lang.String columnLabel, java.io.InputStream inputStream, long length) throws java.sql.SQLException {
        updateBlob(findColumn(columnLabel), inputStream, length);
    }

    @Override
    public void updateBlob(java.lang.String columnLabel, java.io.InputStream inputStream) throws java.sql.SQLException {
        updateBlob(findColumn(columnLabel), inputStream);
    }

    @Override
    public void updateBlob(int columnIndex, java.io.InputStream inputStream) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateBlob");
    }

    @Override
    public void updateBlob(int columnIndex, java.io.InputStream inputStream, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateBlob");
    }

    @Override
    public void updateBlob(java.lang.String columnLabel, java.sql.Blob x) throws java.sql.SQLException {
        updateBlob(findColumn(columnLabel), x);
    }

    @Override
    public void updateBlob(int columnIndex, java.sql.Blob x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateBlob");
    }

    @Override
    public void updateClob(java.lang.String columnLabel, java.sql.Clob x) throws java.sql.SQLException {
        updateClob(findColumn(columnLabel), x);
    }

    @Override
    public void updateClob(int columnIndex, java.sql.Clob x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateClob");
    }

    /**
     * All three index forms of updateClob share the message "updateClob" whatever reader or length
     * they are given.
     */
    @Override
    public void updateClob(int columnIndex, java.io.Reader reader, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateClob");
    }

    @Override
    public void updateClob(int columnIndex, java.io.Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateClob");
    }

    @Override
    public void updateClob(java.lang.String columnLabel, java.io.Reader reader) throws java.sql.SQLException {
        updateClob(findColumn(columnLabel), reader);
    }

    @Override
    public void updateClob(java.lang.String columnLabel, java.io.Reader reader, long length) throws java.sql.SQLException {
        updateClob(findColumn(columnLabel), reader, length);
    }

    @Override
    public void updateArray(int columnIndex, java.sql.Array x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateArray");
    }

    @Override
    public void updateArray(java.lang.String columnLabel, java.sql.Array x) throws java.sql.SQLException {
        updateArray(findColumn(columnLabel), x);
    }

    @Override
    public java.sql.RowId getRowId(java.lang.String columnLabel) throws java.sql.SQLException {
        return getRowId(findColumn(columnLabel));
    }

    @Override
    public java.sql.RowId getRowId(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getRowId");
    }

    @Override
    public void updateRowId(int columnIndex, java.sql.RowId x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateRowId");
    }

    @Override
    public void updateRowId(java.lang.String columnLabel, java.sql.RowId x) throws java.sql.SQLException {
        updateRowId(findColumn(columnLabel), x);
    }

    /**
     * No holdability constant is reported; the call ends in the exception.
     */
    @Override
    public int getHoldability() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getHoldability");
    }

    /**
     * isClosed throws rather than returning true or false, so callers cannot test it before
     * calling close.
     */
    @Override
    public boolean isClosed() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("isClosed");
    }

    @Override
    public void updateNString(java.lang.String columnLabel, java.lang.String nString) throws java.sql.SQLException {
        updateNString(findColumn(columnLabel), nString);
    }

    @Override
    public void updateNString(int columnIndex, java.lang.String nString) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateNString");
    }

    @Override
    public void updateNClob(java.lang.String columnLabel, java.io.Reader reader) throws java.sql.SQLException {
        updateNClob(findColumn(columnLabel), reader);
    }

    @Override
    public void updateNClob(int columnIndex, java.io.Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateNClob");
    }

    @Override
    public void updateNClob(int columnIndex, java.sql.NClob nClob) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateNClob");
    }

    /**
     * The long length selects updateNClob(int, Reader, long); reader is passed on unread.
     */
    @Override
    public void updateNClob(java.lang.String columnLabel, java.io.Reader reader, long length) throws java.sql.SQLException {
        updateNClob(findColumn(columnLabel), reader, length);
    }

    @Override
    public void updateNClob(java.lang.String columnLabel, java.sql.NClob nClob) throws java.sql.SQLException {
        updateNClob(findColumn(columnLabel), nClob);
    }

    @Override
    public void updateNClob(int columnIndex, java.io.Reader reader, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateNClob");
    }

    @Override
    public java.sql.NClob getNClob(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getNClob");
    }

    @Override
    public java.sql.NClob getNClob(java.lang.String columnLabel) throws java.sql.SQLException {
        return getNClob(findColumn(columnLabel));
    }

    @Override
    public java.sql.SQLXML getSQLXML(java.lang.String columnLabel) throws java.sql.SQLException {
        return getSQLXML(findColumn(columnLabel));
    }

    @Override
    public java.sql.SQLXML getSQLXML(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getSQLXML");
    }

    @Override
    public void updateSQLXML(java.lang.String columnLabel, java.sql.SQLXML xmlObject) throws java.sql.SQLException {
        updateSQLXML(findColumn(columnLabel), xmlObject);
    }

    @Override
    public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateSQLXML");
    }

    @Override
    public java.lang.String getNString(java.lang.String columnLabel) throws java.sql.SQLException {
        return getNString(findColumn(columnLabel));
    }

    @Override
    public java.lang.String getNString(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getNString");
    }

    @Override
    public java.io.Reader getNCharacterStream(int columnIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getNCharacterStream");
    }

    @Override
    public java.io.Reader getNCharacterStream(java.lang.String columnLabel) throws java.sql.SQLException {
        return getNCharacterStream(findColumn(columnLabel));
    }

    @Override
    public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateNCharacterStream");
    }

    @Override
    public void updateNCharacterStream(java.lang.String columnLabel, java.io.Reader reader) throws java.sql.SQLException {
        updateNCharacterStream(findColumn(columnLabel), reader);
    }

    /**
     * This goes to updateNCharacterStream(int, Reader, long); the Reader-only label form goes to
     * the two-argument overload.
     */
    @Override
    public void updateNCharacterStream(java.lang.String columnLabel, java.io.Reader reader, long length) throws java.sql.SQLException {
        updateNCharacterStream(findColumn(columnLabel), reader, length);
    }

    @Override
    public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("updateNCharacterStream");
    }

    /**
     * unwrap throws for any iface, including this class's own type, rather than returning this.
     */
    @Override
    public <T> T unwrap(java.lang.Class<T> iface) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("unwrap");
    }

    /**
     * isWrapperFor throws instead of returning false, so code that probes with it before calling
     * unwrap gets the exception at the probe.
     */
    @Override
    public boolean isWrapperFor(java.lang.Class<?> iface) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("isWrapperFor");
    }
}
