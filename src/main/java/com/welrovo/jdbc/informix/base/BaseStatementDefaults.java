/*
 * Implements java.sql.CallableStatement, including the PreparedStatement, Statement and Wrapper
 * methods it inherits, with bodies that each throw SQLFeatureNotSupportedException. The message is
 * only the method's name, so overloads raise identical text and the SQLState is left unset. No
 * fields exist and no method calls another, so the order of calls makes no difference: a given
 * call fails the same way each time. Arguments are never read, so null, out-of-range or unknown
 * values produce the same refusal as valid ones. Being abstract, the class cannot be instantiated
 * directly.
 */
package com.welrovo.jdbc.informix.base;

/**
 * The calls of java.sql.CallableStatement that this driver does not offer: each refuses with SQLFeatureNotSupportedException.
 * The driver's class extends this and overrides what it offers.
 */
public abstract class BaseStatementDefaults implements java.sql.CallableStatement {

    /**
     * Index form of the OUT-parameter read. It throws the same "getBoolean" message as the name
     * form below, so the message cannot tell the two apart.
     */
    @Override
    public boolean getBoolean(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getBoolean");
    }

    /**
     * No parameter-name lookup happens before the refusal, so a known name and an unknown one fail
     * identically.
     */
    @Override
    public boolean getBoolean(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getBoolean");
    }

    /**
     * parameterName is not inspected, so a null name gets this exception rather than a
     * NullPointerException.
     */
    @Override
    public byte getByte(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getByte");
    }

    /**
     * parameterIndex is never range-checked: 0 or a negative index refuses the same way instead of
     * reporting an invalid index.
     */
    @Override
    public byte getByte(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getByte");
    }

    /**
     * The primitive return is never produced, so no default such as 0 reaches the caller; the
     * exception is the only outcome.
     */
    @Override
    public short getShort(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getShort");
    }

    /**
     * Name form of getShort; it behaves exactly like the index form above.
     */
    @Override
    public short getShort(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getShort");
    }

    /**
     * SQLFeatureNotSupportedException extends SQLException, so code that catches SQLException
     * around OUT reads also catches this refusal.
     */
    @Override
    public int getInt(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getInt");
    }

    /**
     * Name form of getInt; the name is not resolved to an index first.
     */
    @Override
    public int getInt(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getInt");
    }

    /**
     * Name form of getLong; no OUT value is ever fetched, so nothing is converted.
     */
    @Override
    public long getLong(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getLong");
    }

    /**
     * Index form of getLong; fails before any numeric conversion could overflow or truncate.
     */
    @Override
    public long getLong(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getLong");
    }

    /**
     * Name form of getFloat; it refuses the same way as the index form below.
     */
    @Override
    public float getFloat(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getFloat");
    }

    /**
     * Index form of getFloat; no SQL NULL handling happens, since no value is read.
     */
    @Override
    public float getFloat(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getFloat");
    }

    /**
     * Index form of getDouble; the index is not validated.
     */
    @Override
    public double getDouble(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getDouble");
    }

    /**
     * Name form of getDouble; the name is not validated.
     */
    @Override
    public double getDouble(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getDouble");
    }

    /**
     * Index form of getBytes; no array is allocated or returned, not even an empty one.
     */
    @Override
    public byte[] getBytes(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getBytes");
    }

    /**
     * Name form of getBytes; it refuses identically to the index form.
     */
    @Override
    public byte[] getBytes(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getBytes");
    }

    /**
     * Name-based setter of CallableStatement. The value x is discarded, since the class keeps no
     * parameter state to store it in.
     */
    @Override
    public void setBoolean(java.lang.String parameterName, boolean x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBoolean");
    }

    /**
     * Name-based setByte; the byte is dropped, and no parameter name is looked up.
     */
    @Override
    public void setByte(java.lang.String parameterName, byte x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setByte");
    }

    /**
     * Name-based setShort; nothing is recorded for a later execution.
     */
    @Override
    public void setShort(java.lang.String parameterName, short x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setShort");
    }

    /**
     * Name-based setInt; the exception comes before any type check against the parameter.
     */
    @Override
    public void setInt(java.lang.String parameterName, int x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setInt");
    }

    /**
     * Name-based setLong; x is not range-checked against the target column.
     */
    @Override
    public void setLong(java.lang.String parameterName, long x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setLong");
    }

    /**
     * Name-based setFloat; the value is ignored.
     */
    @Override
    public void setFloat(java.lang.String parameterName, float x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setFloat");
    }

    /**
     * Name-based setDouble; the value is ignored.
     */
    @Override
    public void setDouble(java.lang.String parameterName, double x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setDouble");
    }

    /**
     * The type map is never consulted, so a null or empty map changes nothing.
     */
    @Override
    public java.lang.Object getObject(int parameterIndex, java.util.Map<java.lang.String, java.lang.Class<?>> map) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getObject");
    }

    /**
     * The requested Class is not inspected, so asking for any target type gives the same refusal.
     */
    @Override
    public <T> T getObject(int parameterIndex, java.lang.Class<T> type) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getObject");
    }

    /**
     * Name form with a target Class; neither the name nor the type is examined.
     */
    @Override
    public <T> T getObject(java.lang.String parameterName, java.lang.Class<T> type) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getObject");
    }

    /**
     * Plain index read of an OUT parameter as an Object; no default Java mapping is chosen.
     */
    @Override
    public java.lang.Object getObject(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getObject");
    }

    /**
     * Plain name read as an Object; the name is not resolved.
     */
    @Override
    public java.lang.Object getObject(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getObject");
    }

    /**
     * Name form with a type map; the map is not read.
     */
    @Override
    public java.lang.Object getObject(java.lang.String parameterName, java.util.Map<java.lang.String, java.lang.Class<?>> map) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getObject");
    }

    /**
     * Index read of a REF OUT parameter; no Ref object is created.
     */
    @Override
    public java.sql.Ref getRef(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getRef");
    }

    /**
     * Name read of a REF OUT parameter; it refuses like the index form.
     */
    @Override
    public java.sql.Ref getRef(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getRef");
    }

    /**
     * Index read of an ARRAY OUT parameter; no java.sql.Array is built.
     */
    @Override
    public java.sql.Array getArray(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getArray");
    }

    /**
     * Name read of an ARRAY OUT parameter; it refuses like the index form.
     */
    @Override
    public java.sql.Array getArray(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getArray");
    }

    /**
     * Name-based URL setter; the URL is not parsed or opened.
     */
    @Override
    public void setURL(java.lang.String parameterName, java.net.URL val) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setURL");
    }

    /**
     * Name read of a TIMESTAMP OUT parameter; no time-zone handling is applied.
     */
    @Override
    public java.sql.Timestamp getTimestamp(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getTimestamp");
    }

    /**
     * Index read of a TIMESTAMP OUT parameter; it fails identically to the name form.
     */
    @Override
    public java.sql.Timestamp getTimestamp(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getTimestamp");
    }

    /**
     * The Calendar is not read, so a time zone passed in has no effect before the refusal.
     */
    @Override
    public java.sql.Timestamp getTimestamp(java.lang.String parameterName, java.util.Calendar cal) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getTimestamp");
    }

    /**
     * Index form with a Calendar; cal is ignored as in the name form.
     */
    @Override
    public java.sql.Timestamp getTimestamp(int parameterIndex, java.util.Calendar cal) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getTimestamp");
    }

    /**
     * Index read of a string OUT parameter; no character decoding takes place.
     */
    @Override
    public java.lang.String getString(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getString");
    }

    /**
     * Name read of a string OUT parameter; it refuses before any lookup.
     */
    @Override
    public java.lang.String getString(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getString");
    }

    /**
     * Index read of a DECIMAL OUT parameter; no scale is applied.
     */
    @Override
    public java.math.BigDecimal getBigDecimal(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getBigDecimal");
    }

    /**
     * The scale argument is not applied or checked; this two-argument form is the deprecated JDBC
     * overload.
     */
    @Override
    public java.math.BigDecimal getBigDecimal(int parameterIndex, int scale) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getBigDecimal");
    }

    /**
     * Name read of a DECIMAL OUT parameter; it refuses like the index forms.
     */
    @Override
    public java.math.BigDecimal getBigDecimal(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getBigDecimal");
    }

    /**
     * Name form with a Calendar; the calendar's zone is never used.
     */
    @Override
    public java.sql.Time getTime(java.lang.String parameterName, java.util.Calendar cal) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getTime");
    }

    /**
     * Index form with a Calendar; cal is ignored.
     */
    @Override
    public java.sql.Time getTime(int parameterIndex, java.util.Calendar cal) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getTime");
    }

    /**
     * Name read of a TIME OUT parameter, with no Calendar.
     */
    @Override
    public java.sql.Time getTime(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getTime");
    }

    /**
     * Index read of a TIME OUT parameter, with no Calendar.
     */
    @Override
    public java.sql.Time getTime(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getTime");
    }

    /**
     * Name-based setTime with a Calendar; neither x nor cal is kept.
     */
    @Override
    public void setTime(java.lang.String parameterName, java.sql.Time x, java.util.Calendar cal) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setTime");
    }

    /**
     * Name-based setTime; the Time value is discarded.
     */
    @Override
    public void setTime(java.lang.String parameterName, java.sql.Time x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setTime");
    }

    /**
     * Name-based setDate; the Date value is discarded.
     */
    @Override
    public void setDate(java.lang.String parameterName, java.sql.Date x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setDate");
    }

    /**
     * Name-based setDate with a Calendar; the zone is not applied.
     */
    @Override
    public void setDate(java.lang.String parameterName, java.sql.Date x, java.util.Calendar cal) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setDate");
    }

    /**
     * Index read of a DATE OUT parameter; no Date is built.
     */
    @Override
    public java.sql.Date getDate(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getDate");
    }

    /**
     * Name read of a DATE OUT parameter; it refuses like the index form.
     */
    @Override
    public java.sql.Date getDate(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getDate");
    }

    /**
     * Name form with a Calendar; cal is ignored.
     */
    @Override
    public java.sql.Date getDate(java.lang.String parameterName, java.util.Calendar cal) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getDate");
    }

    /**
     * Index form with a Calendar; cal is ignored.
     */
    @Override
    public java.sql.Date getDate(int parameterIndex, java.util.Calendar cal) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getDate");
    }

    /**
     * Index read of a DATALINK/URL OUT parameter; no URL is constructed.
     */
    @Override
    public java.net.URL getURL(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getURL");
    }

    /**
     * Name read of a URL OUT parameter; it refuses like the index form.
     */
    @Override
    public java.net.URL getURL(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getURL");
    }

    /**
     * Registration with a scale is refused, so no OUT parameter can ever be declared, which fits
     * the OUT reads above all refusing.
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("registerOutParameter");
    }

    /**
     * Name-based registration with a user type name; typeName is not checked.
     */
    @Override
    public void registerOutParameter(java.lang.String parameterName, int sqlType, java.lang.String typeName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("registerOutParameter");
    }

    /**
     * Name-based registration with a scale; the scale is dropped.
     */
    @Override
    public void registerOutParameter(java.lang.String parameterName, int sqlType, int scale) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("registerOutParameter");
    }

    /**
     * Name-based registration without a scale; sqlType is not validated.
     */
    @Override
    public void registerOutParameter(java.lang.String parameterName, int sqlType) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("registerOutParameter");
    }

    /**
     * Index-based registration with a user type name; typeName is ignored.
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, java.lang.String typeName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("registerOutParameter");
    }

    /**
     * Index-based registration; an invalid sqlType code gets this same refusal rather than a type
     * error.
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("registerOutParameter");
    }

    /**
     * It refuses instead of returning false; since no OUT read can succeed here, there is no last
     * value whose nullness could be reported.
     */
    @Override
    public boolean wasNull() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("wasNull");
    }

    /**
     * Name read of a BLOB OUT parameter; no locator is produced.
     */
    @Override
    public java.sql.Blob getBlob(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getBlob");
    }

    /**
     * Index read of a BLOB OUT parameter; no locator is produced.
     */
    @Override
    public java.sql.Blob getBlob(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getBlob");
    }

    /**
     * Index read of a CLOB OUT parameter; no Clob object is created.
     */
    @Override
    public java.sql.Clob getClob(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getClob");
    }

    /**
     * Name read of a CLOB OUT parameter; no Clob object is created.
     */
    @Override
    public java.sql.Clob getClob(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getClob");
    }

    /**
     * Name-based setNull with a user type name; neither sqlType nor typeName is examined.
     */
    @Override
    public void setNull(java.lang.String parameterName, int sqlType, java.lang.String typeName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNull");
    }

    /**
     * Name-based setNull; no null marker is recorded.
     */
    @Override
    public void setNull(java.lang.String parameterName, int sqlType) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNull");
    }

    /**
     * Name-based setBigDecimal; the precision and scale of x are not checked.
     */
    @Override
    public void setBigDecimal(java.lang.String parameterName, java.math.BigDecimal x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBigDecimal");
    }

    /**
     * Name-based setString; a null string is refused the same as a non-null one.
     */
    @Override
    public void setString(java.lang.String parameterName, java.lang.String x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setString");
    }

    /**
     * Name-based setBytes; the array is not copied or kept.
     */
    @Override
    public void setBytes(java.lang.String parameterName, byte[] x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBytes");
    }

    /**
     * Name-based setTimestamp with a Calendar; cal is ignored.
     */
    @Override
    public void setTimestamp(java.lang.String parameterName, java.sql.Timestamp x, java.util.Calendar cal) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setTimestamp");
    }

    /**
     * Name-based setTimestamp; the value is discarded.
     */
    @Override
    public void setTimestamp(java.lang.String parameterName, java.sql.Timestamp x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setTimestamp");
    }

    /**
     * The stream is neither read nor closed here, so the caller still owns it and must close it
     * after the exception.
     */
    @Override
    public void setAsciiStream(java.lang.String parameterName, java.io.InputStream x, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setAsciiStream");
    }

    /**
     * Stream setter without a length; the stream is left unread and open, with the caller
     * responsible for it.
     */
    @Override
    public void setAsciiStream(java.lang.String parameterName, java.io.InputStream x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setAsciiStream");
    }

    /**
     * The int length is not compared with the stream's content; nothing is consumed.
     */
    @Override
    public void setAsciiStream(java.lang.String parameterName, java.io.InputStream x, int length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setAsciiStream");
    }

    /**
     * Binary stream with an int length; the stream stays unread and owned by the caller.
     */
    @Override
    public void setBinaryStream(java.lang.String parameterName, java.io.InputStream x, int length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBinaryStream");
    }

    /**
     * Binary stream without a length; nothing is consumed from x.
     */
    @Override
    public void setBinaryStream(java.lang.String parameterName, java.io.InputStream x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBinaryStream");
    }

    /**
     * Binary stream with a long length; the length is not validated, even when negative.
     */
    @Override
    public void setBinaryStream(java.lang.String parameterName, java.io.InputStream x, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBinaryStream");
    }

    /**
     * Name-based setObject; x's runtime type is not inspected to pick a mapping.
     */
    @Override
    public void setObject(java.lang.String parameterName, java.lang.Object x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setObject");
    }

    /**
     * targetSqlType is not checked, so an unknown type code still gets this refusal.
     */
    @Override
    public void setObject(java.lang.String parameterName, java.lang.Object x, int targetSqlType) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setObject");
    }

    /**
     * Neither targetSqlType nor scale is applied.
     */
    @Override
    public void setObject(java.lang.String parameterName, java.lang.Object x, int targetSqlType, int scale) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setObject");
    }

    /**
     * The Reader is neither read nor closed; the caller keeps ownership.
     */
    @Override
    public void setCharacterStream(java.lang.String parameterName, java.io.Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setCharacterStream");
    }

    /**
     * Reader with a long length; no characters are consumed.
     */
    @Override
    public void setCharacterStream(java.lang.String parameterName, java.io.Reader reader, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setCharacterStream");
    }

    /**
     * Reader with an int length; no characters are consumed.
     */
    @Override
    public void setCharacterStream(java.lang.String parameterName, java.io.Reader reader, int length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setCharacterStream");
    }

    /**
     * Index read of a ROWID OUT parameter; no RowId is created.
     */
    @Override
    public java.sql.RowId getRowId(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getRowId");
    }

    /**
     * Name read of a ROWID OUT parameter; no RowId is created.
     */
    @Override
    public java.sql.RowId getRowId(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getRowId");
    }

    /**
     * Name-based setRowId; x is discarded.
     */
    @Override
    public void setRowId(java.lang.String parameterName, java.sql.RowId x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setRowId");
    }

    /**
     * Name-based national-character string setter; the value is ignored.
     */
    @Override
    public void setNString(java.lang.String parameterName, java.lang.String value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNString");
    }

    /**
     * The national-character Reader is left unread and open for the caller.
     */
    @Override
    public void setNCharacterStream(java.lang.String parameterName, java.io.Reader value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNCharacterStream");
    }

    /**
     * National-character Reader with a length; nothing is consumed.
     */
    @Override
    public void setNCharacterStream(java.lang.String parameterName, java.io.Reader value, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNCharacterStream");
    }

    /**
     * NClob from a Reader; the Reader is not read.
     */
    @Override
    public void setNClob(java.lang.String parameterName, java.io.Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNClob");
    }

    /**
     * Name-based setNClob with an NClob object; the object is neither freed nor kept.
     */
    @Override
    public void setNClob(java.lang.String parameterName, java.sql.NClob value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNClob");
    }

    /**
     * NClob from a Reader with a length; the length is not checked.
     */
    @Override
    public void setNClob(java.lang.String parameterName, java.io.Reader reader, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNClob");
    }

    /**
     * Clob from a Reader; the Reader stays unread and owned by the caller.
     */
    @Override
    public void setClob(java.lang.String parameterName, java.io.Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setClob");
    }

    /**
     * Clob from a Reader with a length; nothing is consumed.
     */
    @Override
    public void setClob(java.lang.String parameterName, java.io.Reader reader, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setClob");
    }

    /**
     * Name-based setClob with a Clob object; x is not retained.
     */
    @Override
    public void setClob(java.lang.String parameterName, java.sql.Clob x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setClob");
    }

    /**
     * Blob from an InputStream; the stream is not read or closed.
     */
    @Override
    public void setBlob(java.lang.String parameterName, java.io.InputStream inputStream) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBlob");
    }

    /**
     * Blob from an InputStream with a length; the stream stays with the caller.
     */
    @Override
    public void setBlob(java.lang.String parameterName, java.io.InputStream inputStream, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBlob");
    }

    /**
     * Name-based setBlob with a Blob object; x is not retained.
     */
    @Override
    public void setBlob(java.lang.String parameterName, java.sql.Blob x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBlob");
    }

    /**
     * Name read of an NCLOB OUT parameter; no locator is returned.
     */
    @Override
    public java.sql.NClob getNClob(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getNClob");
    }

    /**
     * Index read of an NCLOB OUT parameter; no locator is returned.
     */
    @Override
    public java.sql.NClob getNClob(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getNClob");
    }

    /**
     * Name-based setSQLXML; xmlObject is not read.
     */
    @Override
    public void setSQLXML(java.lang.String parameterName, java.sql.SQLXML xmlObject) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setSQLXML");
    }

    /**
     * Name read of an XML OUT parameter; no SQLXML object is created.
     */
    @Override
    public java.sql.SQLXML getSQLXML(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getSQLXML");
    }

    /**
     * Index read of an XML OUT parameter; no SQLXML object is created.
     */
    @Override
    public java.sql.SQLXML getSQLXML(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getSQLXML");
    }

    /**
     * Name read of a national-character OUT parameter; it refuses before any lookup.
     */
    @Override
    public java.lang.String getNString(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getNString");
    }

    /**
     * Index read of a national-character OUT parameter; the index is not checked.
     */
    @Override
    public java.lang.String getNString(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getNString");
    }

    /**
     * Index form returning a national-character Reader; no Reader is opened.
     */
    @Override
    public java.io.Reader getNCharacterStream(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getNCharacterStream");
    }

    /**
     * Name form returning a national-character Reader; no Reader is opened.
     */
    @Override
    public java.io.Reader getNCharacterStream(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getNCharacterStream");
    }

    /**
     * Name form returning a character Reader; no Reader is opened.
     */
    @Override
    public java.io.Reader getCharacterStream(java.lang.String parameterName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getCharacterStream");
    }

    /**
     * Index form returning a character Reader; no Reader is opened.
     */
    @Override
    public java.io.Reader getCharacterStream(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getCharacterStream");
    }

    /**
     * No-argument execution of the prepared statement. It does no work before throwing, so neither
     * a result-set flag nor an update count is produced.
     */
    @Override
    public boolean execute() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("execute");
    }

    /**
     * Index-based PreparedStatement setter; x is dropped, because the class keeps no parameter
     * array.
     */
    @Override
    public void setBoolean(int parameterIndex, boolean x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBoolean");
    }

    /**
     * Index-based setByte; parameterIndex is not range-checked.
     */
    @Override
    public void setByte(int parameterIndex, byte x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setByte");
    }

    /**
     * Index-based setShort; a later call cannot find the value, since nothing is stored.
     */
    @Override
    public void setShort(int parameterIndex, short x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setShort");
    }

    /**
     * Index-based setInt; index 0 refuses the same way as a valid index.
     */
    @Override
    public void setInt(int parameterIndex, int x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setInt");
    }

    /**
     * Index-based setLong; the value is ignored.
     */
    @Override
    public void setLong(int parameterIndex, long x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setLong");
    }

    /**
     * Index-based setFloat; NaN or infinity gets the same refusal as any other value.
     */
    @Override
    public void setFloat(int parameterIndex, float x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setFloat");
    }

    /**
     * Index-based setDouble; the value is ignored.
     */
    @Override
    public void setDouble(int parameterIndex, double x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setDouble");
    }

    /**
     * Index-based setURL; the URL is not inspected.
     */
    @Override
    public void setURL(int parameterIndex, java.net.URL x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setURL");
    }

    /**
     * Index-based setArray; the Array's elements are not read.
     */
    @Override
    public void setArray(int parameterIndex, java.sql.Array x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setArray");
    }

    /**
     * Index-based setTime with a Calendar; cal is ignored.
     */
    @Override
    public void setTime(int parameterIndex, java.sql.Time x, java.util.Calendar cal) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setTime");
    }

    /**
     * Index-based setTime; the value is ignored.
     */
    @Override
    public void setTime(int parameterIndex, java.sql.Time x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setTime");
    }

    /**
     * Index-based setDate; the value is ignored.
     */
    @Override
    public void setDate(int parameterIndex, java.sql.Date x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setDate");
    }

    /**
     * Index-based setDate with a Calendar; the zone is not applied.
     */
    @Override
    public void setDate(int parameterIndex, java.sql.Date x, java.util.Calendar cal) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setDate");
    }

    /**
     * Index-based setNull; sqlType is not validated.
     */
    @Override
    public void setNull(int parameterIndex, int sqlType) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNull");
    }

    /**
     * Index-based setNull with a user type name; typeName is ignored.
     */
    @Override
    public void setNull(int parameterIndex, int sqlType, java.lang.String typeName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNull");
    }

    /**
     * Index-based setBigDecimal; the value's scale is not checked.
     */
    @Override
    public void setBigDecimal(int parameterIndex, java.math.BigDecimal x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBigDecimal");
    }

    /**
     * Index-based setString; null and empty strings get the same refusal.
     */
    @Override
    public void setString(int parameterIndex, java.lang.String x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setString");
    }

    /**
     * Index-based setBytes; the array is not copied or kept.
     */
    @Override
    public void setBytes(int parameterIndex, byte[] x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBytes");
    }

    /**
     * Index-based setTimestamp with a Calendar; cal is ignored.
     */
    @Override
    public void setTimestamp(int parameterIndex, java.sql.Timestamp x, java.util.Calendar cal) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setTimestamp");
    }

    /**
     * Index-based setTimestamp; the value is ignored.
     */
    @Override
    public void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setTimestamp");
    }

    /**
     * The ASCII stream is left unread and open; closing it stays with the caller.
     */
    @Override
    public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setAsciiStream");
    }

    /**
     * ASCII stream with an int length; nothing is consumed.
     */
    @Override
    public void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setAsciiStream");
    }

    /**
     * ASCII stream with a long length; a negative length is not rejected separately.
     */
    @Override
    public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setAsciiStream");
    }

    /**
     * Binary stream with a long length; the stream stays untouched.
     */
    @Override
    public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBinaryStream");
    }

    /**
     * Binary stream with an int length; the stream stays untouched.
     */
    @Override
    public void setBinaryStream(int parameterIndex, java.io.InputStream x, int length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBinaryStream");
    }

    /**
     * Binary stream without a length; no bytes are read.
     */
    @Override
    public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBinaryStream");
    }

    /**
     * Index-based setObject; no Java-to-SQL type mapping is attempted.
     */
    @Override
    public void setObject(int parameterIndex, java.lang.Object x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setObject");
    }

    /**
     * targetSqlType is not checked before the refusal.
     */
    @Override
    public void setObject(int parameterIndex, java.lang.Object x, int targetSqlType) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setObject");
    }

    /**
     * scaleOrLength is not applied as either a scale or a length.
     */
    @Override
    public void setObject(int parameterIndex, java.lang.Object x, int targetSqlType, int scaleOrLength) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setObject");
    }

    /**
     * The Reader is not read or closed; the caller keeps ownership.
     */
    @Override
    public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setCharacterStream");
    }

    /**
     * Reader with an int length; no characters are consumed.
     */
    @Override
    public void setCharacterStream(int parameterIndex, java.io.Reader reader, int length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setCharacterStream");
    }

    /**
     * Reader with a long length; no characters are consumed.
     */
    @Override
    public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setCharacterStream");
    }

    /**
     * Index-based setRowId; x is discarded.
     */
    @Override
    public void setRowId(int parameterIndex, java.sql.RowId x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setRowId");
    }

    /**
     * Index-based national-character string setter; the value is ignored.
     */
    @Override
    public void setNString(int parameterIndex, java.lang.String value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNString");
    }

    /**
     * National-character Reader with a length; the Reader is left unread.
     */
    @Override
    public void setNCharacterStream(int parameterIndex, java.io.Reader value, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNCharacterStream");
    }

    /**
     * National-character Reader without a length; the Reader is left unread.
     */
    @Override
    public void setNCharacterStream(int parameterIndex, java.io.Reader value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNCharacterStream");
    }

    /**
     * NClob from a Reader with a length; nothing is consumed.
     */
    @Override
    public void setNClob(int parameterIndex, java.io.Reader reader, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNClob");
    }

    /**
     * Index-based setNClob with an NClob object; it is not retained.
     */
    @Override
    public void setNClob(int parameterIndex, java.sql.NClob value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNClob");
    }

    /**
     * NClob from a Reader; the Reader stays open for the caller.
     */
    @Override
    public void setNClob(int parameterIndex, java.io.Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNClob");
    }

    /**
     * Clob from a Reader; the Reader stays open for the caller.
     */
    @Override
    public void setClob(int parameterIndex, java.io.Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setClob");
    }

    /**
     * Clob from a Reader with a length; nothing is consumed.
     */
    @Override
    public void setClob(int parameterIndex, java.io.Reader reader, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setClob");
    }

    /**
     * Index-based setClob with a Clob object; it is not retained.
     */
    @Override
    public void setClob(int parameterIndex, java.sql.Clob x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setClob");
    }

    /**
     * Index-based setBlob with a Blob object; it is not retained.
     */
    @Override
    public void setBlob(int parameterIndex, java.sql.Blob x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBlob");
    }

    /**
     * Blob from an InputStream; the stream is not read.
     */
    @Override
    public void setBlob(int parameterIndex, java.io.InputStream inputStream) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBlob");
    }

    /**
     * Blob from an InputStream with a length; the length is not checked.
     */
    @Override
    public void setBlob(int parameterIndex, java.io.InputStream inputStream, long length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBlob");
    }

    /**
     * Index-based setSQLXML; xmlObject is not read.
     */
    @Override
    public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setSQLXML");
    }

    /**
     * Prepared query execution; no ResultSet, not even an empty one, is returned.
     */
    @Override
    public java.sql.ResultSet executeQuery() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("executeQuery");
    }

    /**
     * Prepared update execution; no row count is returned, so callers never see 0 here.
     */
    @Override
    public int executeUpdate() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("executeUpdate");
    }

    /**
     * setUnicodeStream is deprecated in JDBC; here it refuses like the other stream setters and
     * leaves x unread.
     */
    @Override
    public void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setUnicodeStream");
    }

    /**
     * Because clearing refuses, a reuse pattern that clears and then sets parameters stops at the
     * clear.
     */
    @Override
    public void clearParameters() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("clearParameters");
    }

    /**
     * Adding the current parameter set to a batch refuses, so no batch can be built through this
     * class.
     */
    @Override
    public void addBatch() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("addBatch");
    }

    /**
     * Index-based setRef; x is not kept.
     */
    @Override
    public void setRef(int parameterIndex, java.sql.Ref x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setRef");
    }

    /**
     * No result-set metadata is built here, unlike the ColumnList-backed metadata class elsewhere
     * in the driver.
     */
    @Override
    public java.sql.ResultSetMetaData getMetaData() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getMetaData");
    }

    /**
     * No parameter metadata is produced, so parameter counts and types cannot be queried.
     */
    @Override
    public java.sql.ParameterMetaData getParameterMetaData() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getParameterMetaData");
    }

    @Override
    public boolean execute(java.lang.String sql, int autoGeneratedKeys) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("execute");
    }

    /**
     * The column indexes are not read; a null array refuses the same way.
     */
    @Override
    public boolean execute(java.lang.String sql, int[] columnIndexes) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("execute");
    }

    /**
     * The column names are not read; a null array refuses the same way.
     */
    @Override
    public boolean execute(java.lang.String sql, java.lang.String[] columnNames) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("execute");
    }

    /**
     * Statement-style execution of a SQL string; sql is not examined, even when null.
     */
    @Override
    public boolean execute(java.lang.String sql) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("execute");
    }

    /**
     * Close also refuses. A try-with-resources block around this object therefore throws when it
     * exits, and if the body already threw, this exception is attached to that one as suppressed.
     */
    @Override
    public void close() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("close");
    }

    /**
     * Cancel touches no state and only throws, whichever thread calls it.
     */
    @Override
    public void cancel() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("cancel");
    }

    /**
     * Statement-style query of a SQL string; no ResultSet is created.
     */
    @Override
    public java.sql.ResultSet executeQuery(java.lang.String sql) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("executeQuery");
    }

    /**
     * The key flag and the SQL are both ignored before the refusal.
     */
    @Override
    public int executeUpdate(java.lang.String sql, int autoGeneratedKeys) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("executeUpdate");
    }

    /**
     * The column indexes are not read.
     */
    @Override
    public int executeUpdate(java.lang.String sql, int[] columnIndexes) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("executeUpdate");
    }

    /**
     * Statement-style update of a SQL string; no count is returned.
     */
    @Override
    public int executeUpdate(java.lang.String sql) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("executeUpdate");
    }

    /**
     * The column names are not read.
     */
    @Override
    public int executeUpdate(java.lang.String sql, java.lang.String[] columnNames) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("executeUpdate");
    }

    /**
     * The SQL string is not queued, so executeBatch has nothing it could run.
     */
    @Override
    public void addBatch(java.lang.String sql) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("addBatch");
    }

    /**
     * It refuses rather than returning 0, which JDBC reads as "no limit".
     */
    @Override
    public int getMaxFieldSize() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getMaxFieldSize");
    }

    /**
     * The limit is not recorded; negative values are not rejected separately.
     */
    @Override
    public void setMaxFieldSize(int max) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setMaxFieldSize");
    }

    /**
     * It refuses rather than reporting a row limit of 0.
     */
    @Override
    public int getMaxRows() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getMaxRows");
    }

    /**
     * The row limit is not stored.
     */
    @Override
    public void setMaxRows(int max) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setMaxRows");
    }

    /**
     * The escape-processing flag is not stored either way.
     */
    @Override
    public void setEscapeProcessing(boolean enable) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setEscapeProcessing");
    }

    /**
     * It refuses rather than reporting a timeout of 0.
     */
    @Override
    public int getQueryTimeout() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getQueryTimeout");
    }

    /**
     * The timeout in seconds is not stored or validated.
     */
    @Override
    public void setQueryTimeout(int seconds) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setQueryTimeout");
    }

    /**
     * It throws rather than returning null, so warning-chain loops that start here fail at once.
     */
    @Override
    public java.sql.SQLWarning getWarnings() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getWarnings");
    }

    /**
     * Clearing refuses as well, so there is no chain to reset.
     */
    @Override
    public void clearWarnings() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("clearWarnings");
    }

    /**
     * The cursor name is not stored, and a null name is not rejected separately.
     */
    @Override
    public void setCursorName(java.lang.String name) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setCursorName");
    }

    /**
     * It refuses rather than returning null for "no result set".
     */
    @Override
    public java.sql.ResultSet getResultSet() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getResultSet");
    }

    /**
     * It refuses rather than returning -1, so a loop that drains results through getMoreResults
     * and getUpdateCount fails on its first call.
     */
    @Override
    public int getUpdateCount() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getUpdateCount");
    }

    /**
     * The current flag, such as Statement.CLOSE_CURRENT_RESULT, is not inspected.
     */
    @Override
    public boolean getMoreResults(int current) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getMoreResults");
    }

    /**
     * It refuses rather than returning false, so no result advancing happens.
     */
    @Override
    public boolean getMoreResults() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getMoreResults");
    }

    /**
     * The direction constant is not checked or stored.
     */
    @Override
    public void setFetchDirection(int direction) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setFetchDirection");
    }

    /**
     * No fetch direction is reported.
     */
    @Override
    public int getFetchDirection() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getFetchDirection");
    }

    /**
     * The row count is not stored; 0 and negative values refuse the same way.
     */
    @Override
    public void setFetchSize(int rows) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setFetchSize");
    }

    /**
     * No fetch size is reported.
     */
    @Override
    public int getFetchSize() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getFetchSize");
    }

    /**
     * No concurrency mode is reported, read-only or updatable.
     */
    @Override
    public int getResultSetConcurrency() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getResultSetConcurrency");
    }

    /**
     * No result-set type is reported.
     */
    @Override
    public int getResultSetType() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getResultSetType");
    }

    /**
     * Clearing the batch refuses; no batch list exists here.
     */
    @Override
    public void clearBatch() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("clearBatch");
    }

    /**
     * No update-count array is returned, not even an empty one.
     */
    @Override
    public int[] executeBatch() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("executeBatch");
    }

    /**
     * The owning Connection is not held, so none can be returned.
     */
    @Override
    public java.sql.Connection getConnection() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getConnection");
    }

    /**
     * No generated-keys ResultSet is produced.
     */
    @Override
    public java.sql.ResultSet getGeneratedKeys() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getGeneratedKeys");
    }

    /**
     * No holdability constant is reported.
     */
    @Override
    public int getResultSetHoldability() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getResultSetHoldability");
    }

    /**
     * It throws rather than reporting open or closed, so a caller that checks isClosed before
     * reuse gets an exception.
     */
    @Override
    public boolean isClosed() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("isClosed");
    }

    /**
     * The poolable hint is not stored.
     */
    @Override
    public void setPoolable(boolean poolable) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setPoolable");
    }

    /**
     * No poolable hint is reported.
     */
    @Override
    public boolean isPoolable() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("isPoolable");
    }

    /**
     * No close-on-completion flag is stored.
     */
    @Override
    public void closeOnCompletion() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("closeOnCompletion");
    }

    /**
     * No close-on-completion flag is reported.
     */
    @Override
    public boolean isCloseOnCompletion() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("isCloseOnCompletion");
    }

    /**
     * It refuses even when iface is an interface this object implements, such as
     * CallableStatement.class, unlike the isInstance test in the result-set metadata class.
     */
    @Override
    public <T> T unwrap(java.lang.Class<T> iface) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("unwrap");
    }

    /**
     * It throws rather than answering, even for CallableStatement.class, which this class
     * implements.
     */
    @Override
    public boolean isWrapperFor(java.lang.Class<?> iface) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("isWrapperFor");
    }
}
