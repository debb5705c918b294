/*
 * Gives callers of a connection handle a CallableStatement by forwarding each callable-specific
 * call to the driver statement kept by WrappedPreparedStatement. Every method reaches that driver
 * object through callable(), which casts the inherited statement field. It then returns the
 * driver's value or lets the driver's SQLException pass unchanged. Returned Blob, Clob, Ref,
 * Array, reader and stream objects come straight from the driver and are not wrapped here, and the
 * class keeps no state of its own. Execution and the indexed setters are inherited, so the JDBC
 * order still holds: register out parameters, set inputs, execute, then read the out values.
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
 * A callable statement made through a connection handle.
 */
public class WrappedCallableStatement extends WrappedPreparedStatement implements CallableStatement
{
    /**
     * Taking the driver statement typed as CallableStatement means the object handed on to
     * WrappedPreparedStatement already supports every method this class forwards.
     */
    public WrappedCallableStatement(BaseConnectionWrapper connection, CallableStatement statement)
    {
        super(connection, statement);
    }

    /**
     * Casts the inherited statement field on each call instead of keeping a second, typed field,
     * so there is just one reference to the driver statement. If that field held a plain
     * PreparedStatement, every method below would throw ClassCastException. It is protected so
     * subclasses can reach the driver's callable methods too.
     */
    protected CallableStatement callable()
    {
        return (CallableStatement) statement;
    }

    /**
     * Must be called before execution for each OUT or INOUT parameter; sqlType is a java.sql.Types
     * code passed through unchecked, for example Types.INTEGER for a parameter read afterwards
     * with getInt(1).
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException
    {
        callable().registerOutParameter(parameterIndex, sqlType);
    }

    /**
     * The extra scale is the number of digits right of the decimal point the driver is to keep for
     * NUMERIC or DECIMAL out values; registering Types.DECIMAL with scale 2 lets a later
     * getBigDecimal return a value such as 12.34.
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException
    {
        callable().registerOutParameter(parameterIndex, sqlType, scale);
    }

    /**
     * Refers to the last out parameter read on the driver statement, whichever getter made that
     * read. Because every getter here forwards to that same object, call it right after the getter
     * in question. For example, if getInt(2) returns 0 and wasNull() then returns true, the value
     * was SQL NULL, not zero.
     */
    @Override
    public boolean wasNull() throws SQLException
    {
        return callable().wasNull();
    }

    /**
     * Indexed getters read out parameters by 1-based position in the call's parameter list, not by
     * result column; primitive getters such as getInt give 0 or false when the value was SQL NULL,
     * which is why wasNull is needed.
     */
    @Override
    public String getString(int parameterIndex) throws SQLException
    {
        return callable().getString(parameterIndex);
    }

    @Override
    public boolean getBoolean(int parameterIndex) throws SQLException
    {
        return callable().getBoolean(parameterIndex);
    }

    @Override
    public byte getByte(int parameterIndex) throws SQLException
    {
        return callable().getByte(parameterIndex);
    }

    @Override
    public short getShort(int parameterIndex) throws SQLException
    {
        return callable().getShort(parameterIndex);
    }

    @Override
    public int getInt(int parameterIndex) throws SQLException
    {
        return callable().getInt(parameterIndex);
    }

    @Override
    public long getLong(int parameterIndex) throws SQLException
    {
        return callable().getLong(parameterIndex);
    }

    @Override
    public float getFloat(int parameterIndex) throws SQLException
    {
        return callable().getFloat(parameterIndex);
    }

    @Override
    public double getDouble(int parameterIndex) throws SQLException
    {
        return callable().getDouble(parameterIndex);
    }

    /**
     * This scaled overload is the deprecated JDBC form; it is still forwarded as-is with the scale
     * applied by the driver, while the overload without scale returns the full precision the
     * driver reads.
     */
    @Override
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException
    {
        return callable().getBigDecimal(parameterIndex, scale);
    }

    @Override
    public byte[] getBytes(int parameterIndex) throws SQLException
    {
        return callable().getBytes(parameterIndex);
    }

    @Override
    public Date getDate(int parameterIndex) throws SQLException
    {
        return callable().getDate(parameterIndex);
    }

    @Override
    public Time getTime(int parameterIndex) throws SQLException
    {
        return callable().getTime(parameterIndex);
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex) throws SQLException
    {
        return callable().getTimestamp(parameterIndex);
    }

    /**
     * The Java type of the result follows the driver's mapping of the SQL type registered for that
     * parameter.
     */
    @Override
    public Object getObject(int parameterIndex) throws SQLException
    {
        return callable().getObject(parameterIndex);
    }

    @Override
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException
    {
        return callable().getBigDecimal(parameterIndex);
    }

    /**
     * The type map, from SQL type names to Java classes, is handed to the driver as given;
     * applying it to user-defined values is left to the driver.
     */
    @Override
    public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException
    {
        return callable().getObject(parameterIndex, map);
    }

    /**
     * Ref, Blob, Clob and Array values here are the driver's own locator objects, returned without
     * any wrapper tying them to this handle.
     */
    @Override
    public Ref getRef(int parameterIndex) throws SQLException
    {
        return callable().getRef(parameterIndex);
    }

    @Override
    public Blob getBlob(int parameterIndex) throws SQLException
    {
        return callable().getBlob(parameterIndex);
    }

    @Override
    public Clob getClob(int parameterIndex) throws SQLException
    {
        return callable().getClob(parameterIndex);
    }

    @Override
    public Array getArray(int parameterIndex) throws SQLException
    {
        return callable().getArray(parameterIndex);
    }

    /**
     * The Calendar tells the driver which time zone to use when building the value, for databases
     * that store none; with a UTC calendar a stored 10:00 becomes the instant 10:00 UTC rather
     * than 10:00 in the JVM's default zone.
     */
    @Override
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException
    {
        return callable().getDate(parameterIndex, cal);
    }

    @Override
    public Time getTime(int parameterIndex, Calendar cal) throws SQLException
    {
        return callable().getTime(parameterIndex, cal);
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException
    {
        return callable().getTimestamp(parameterIndex, cal);
    }

    /**
     * For user-defined, REF and structured types the fully qualified SQL type name goes with the
     * Types code, for example Types.STRUCT together with the type's name.
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException
    {
        callable().registerOutParameter(parameterIndex, sqlType, typeName);
    }

    /**
     * Named overloads address parameters by their name in the procedure rather than by position;
     * DatabaseMetaData.supportsNamedParameters reports whether the driver accepts them.
     */
    @Override
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException
    {
        callable().registerOutParameter(parameterName, sqlType);
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException
    {
        callable().registerOutParameter(parameterName, sqlType, scale);
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException
    {
        callable().registerOutParameter(parameterName, sqlType, typeName);
    }

    /**
     * Returns a java.net.URL the driver builds from the out value; a value the driver cannot turn
     * into a URL ends in its SQLException.
     */
    @Override
    public URL getURL(int parameterIndex) throws SQLException
    {
        return callable().getURL(parameterIndex);
    }

    /**
     * Only setters taking a parameter name appear from here on; the indexed setters come from
     * WrappedPreparedStatement, since CallableStatement extends PreparedStatement.
     */
    @Override
    public void setURL(String parameterName, URL val) throws SQLException
    {
        callable().setURL(parameterName, val);
    }

    /**
     * A null carries no type of its own, so sqlType tells the driver which SQL type the parameter
     * is, for example Types.VARCHAR.
     */
    @Override
    public void setNull(String parameterName, int sqlType) throws SQLException
    {
        callable().setNull(parameterName, sqlType);
    }

    @Override
    public void setBoolean(String parameterName, boolean x) throws SQLException
    {
        callable().setBoolean(parameterName, x);
    }

    @Override
    public void setByte(String parameterName, byte x) throws SQLException
    {
        callable().setByte(parameterName, x);
    }

    @Override
    public void setShort(String parameterName, short x) throws SQLException
    {
        callable().setShort(parameterName, x);
    }

    @Override
    public void setInt(String parameterName, int x) throws SQLException
    {
        callable().setInt(parameterName, x);
    }

    @Override
    public void setLong(String parameterName, long x) throws SQLException
    {
        callable().setLong(parameterName, x);
    }

    @Override
    public void setFloat(String parameterName, float x) throws SQLException
    {
        callable().setFloat(parameterName, x);
    }

    @Override
    public void setDouble(String parameterName, double x) throws SQLException
    {
        callable().setDouble(parameterName, x);
    }

    @Override
    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException
    {
        callable().setBigDecimal(parameterName, x);
    }

    @Override
    public void setString(String parameterName, String x) throws SQLException
    {
        callable().setString(parameterName, x);
    }

    @Override
    public void setBytes(String parameterName, byte[] x) throws SQLException
    {
        callable().setBytes(parameterName, x);
    }

    @Override
    public void setDate(String parameterName, Date x) throws SQLException
    {
        callable().setDate(parameterName, x);
    }

    @Override
    public void setTime(String parameterName, Time x) throws SQLException
    {
        callable().setTime(parameterName, x);
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x) throws SQLException
    {
        callable().setTimestamp(parameterName, x);
    }

    /**
     * The driver reads from the stream itself, so the stream must stay open and positioned until
     * the statement executes; length is the number of bytes to take from it.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException
    {
        callable().setAsciiStream(parameterName, x, length);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException
    {
        callable().setBinaryStream(parameterName, x, length);
    }

    /**
     * Per JDBC the scale only matters for DECIMAL and NUMERIC target types and is ignored for
     * others; converting the value is left to the driver.
     */
    @Override
    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException
    {
        callable().setObject(parameterName, x, targetSqlType, scale);
    }

    @Override
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException
    {
        callable().setObject(parameterName, x, targetSqlType);
    }

    @Override
    public void setObject(String parameterName, Object x) throws SQLException
    {
        callable().setObject(parameterName, x);
    }

    /**
     * Here length counts characters read from the Reader, not bytes.
     */
    @Override
    public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException
    {
        callable().setCharacterStream(parameterName, reader, length);
    }

    @Override
    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException
    {
        callable().setDate(parameterName, x, cal);
    }

    @Override
    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException
    {
        callable().setTime(parameterName, x, cal);
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException
    {
        callable().setTimestamp(parameterName, x, cal);
    }

    /**
     * typeName names the user-defined or REF type of the null, for drivers that need it beyond the
     * Types code.
     */
    @Override
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException
    {
        callable().setNull(parameterName, sqlType, typeName);
    }

    /**
     * Named getters read the same out values as the indexed ones, selected by parameter name;
     * wasNull covers reads made either way.
     */
    @Override
    public String getString(String parameterName) throws SQLException
    {
        return callable().getString(parameterName);
    }

    @Override
    public boolean getBoolean(String parameterName) throws SQLException
    {
        return callable().getBoolean(parameterName);
    }

    @Override
    public byte getByte(String parameterName) throws SQLException
    {
        return callable().getByte(parameterName);
    }

    @Override
    public short getShort(String parameterName) throws SQLException
    {
        return callable().getShort(parameterName);
    }

    @Override
    public int getInt(String parameterName) throws SQLException
    {
        return callable().getInt(parameterName);
    }

    @Override
    public long getLong(String parameterName) throws SQLException
    {
        return callable().getLong(parameterName);
    }

    @Override
    public float getFloat(String parameterName) throws SQLException
    {
        return callable().getFloat(parameterName);
    }

    @Override
    public double getDouble(String parameterName) throws SQLException
    {
        return callable().getDouble(parameterName);
    }

    @Override
    public byte[] getBytes(String parameterName) throws SQLException
    {
        return callable().getBytes(parameterName);
    }

    @Override
    public Date getDate(String parameterName) throws SQLException
    {
        return callable().getDate(parameterName);
    }

    @Override
    public Time getTime(String parameterName) throws SQLException
    {
        return callable().getTime(parameterName);
    }

    @Override
    public Timestamp getTimestamp(String parameterName) throws SQLException
    {
        return callable().getTimestamp(parameterName);
    }

    @Override
    public Object getObject(String parameterName) throws SQLException
    {
        return callable().getObject(parameterName);
    }

    @Override
    public BigDecimal getBigDecimal(String parameterName) throws SQLException
    {
        return callable().getBigDecimal(parameterName);
    }

    @Override
    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException
    {
        return callable().getObject(parameterName, map);
    }

    @Override
    public Ref getRef(String parameterName) throws SQLException
    {
        return callable().getRef(parameterName);
    }

    @Override
    public Blob getBlob(String parameterName) throws SQLException
    {
        return callable().getBlob(parameterName);
    }

    @Override
    public Clob getClob(String parameterName) throws SQLException
    {
        return callable().getClob(parameterName);
    }

    @Override
    public Array getArray(String parameterName) throws SQLException
    {
        return callable().getArray(parameterName);
    }

    @Override
    public Date getDate(String parameterName, Calendar cal) throws SQLException
    {
        return callable().getDate(parameterName, cal);
    }

    @Override
    public Time getTime(String parameterName, Calendar cal) throws SQLException
    {
        return callable().getTime(parameterName, cal);
    }

    @Override
    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException
    {
        return callable().getTimestamp(parameterName, cal);
    }

    @Override
    public URL getURL(String parameterName) throws SQLException
    {
        return callable().getURL(parameterName);
    }

    /**
     * RowId values come straight from the driver; how long they stay valid is given by
     * DatabaseMetaData.getRowIdLifetime.
     */
    @Override
    public RowId getRowId(int parameterIndex) throws SQLException
    {
        return callable().getRowId(parameterIndex);
    }

    @Override
    public RowId getRowId(String parameterName) throws SQLException
    {
        return callable().getRowId(parameterName);
    }

    @Override
    public void setRowId(String parameterName, RowId x) throws SQLException
    {
        callable().setRowId(parameterName, x);
    }

    /**
     * The N-prefixed methods carry national character set data such as NCHAR, NVARCHAR and NCLOB,
     * with conversion left to the driver.
     */
    @Override
    public void setNString(String parameterName, String value) throws SQLException
    {
        callable().setNString(parameterName, value);
    }

    /**
     * Overloads with a long length accept streams longer than Integer.MAX_VALUE, which the
     * int-length versions above cannot express.
     */
    @Override
    public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException
    {
        callable().setNCharacterStream(parameterName, value, length);
    }

    @Override
    public void setNClob(String parameterName, NClob value) throws SQLException
    {
        callable().setNClob(parameterName, value);
    }

    @Override
    public void setClob(String parameterName, Reader reader, long length) throws SQLException
    {
        callable().setClob(parameterName, reader, length);
    }

    @Override
    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException
    {
        callable().setBlob(parameterName, inputStream, length);
    }

    @Override
    public void setNClob(String parameterName, Reader reader, long length) throws SQLException
    {
        callable().setNClob(parameterName, reader, length);
    }

    @Override
    public NClob getNClob(int parameterIndex) throws SQLException
    {
        return callable().getNClob(parameterIndex);
    }

    @Override
    public NClob getNClob(String parameterName) throws SQLException
    {
        return callable().getNClob(parameterName);
    }

    @Override
    public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException
    {
        callable().setSQLXML(parameterName, xmlObject);
    }

    /**
     * SQLXML objects are the driver's own and are returned unwrapped.
     */
    @Override
    public SQLXML getSQLXML(int parameterIndex) throws SQLException
    {
        return callable().getSQLXML(parameterIndex);
    }

    @Override
    public SQLXML getSQLXML(String parameterName) throws SQLException
    {
        return callable().getSQLXML(parameterName);
    }

    @Override
    public String getNString(int parameterIndex) throws SQLException
    {
        return callable().getNString(parameterIndex);
    }

    @Override
    public String getNString(String parameterName) throws SQLException
    {
        return callable().getNString(parameterName);
    }

    @Override
    public Reader getNCharacterStream(int parameterIndex) throws SQLException
    {
        return callable().getNCharacterStream(parameterIndex);
    }

    @Override
    public Reader getNCharacterStream(String parameterName) throws SQLException
    {
        return callable().getNCharacterStream(parameterName);
    }

    /**
     * Returns the driver's Reader over the out value; reads from it go to the driver statement
     * directly, not through this wrapper.
     */
    @Override
    public Reader getCharacterStream(int parameterIndex) throws SQLException
    {
        return callable().getCharacterStream(parameterIndex);
    }

    @Override
    public Reader getCharacterStream(String parameterName) throws SQLException
    {
        return callable().getCharacterStream(parameterName);
    }

    @Override
    public void setBlob(String parameterName, Blob x) throws SQLException
    {
        callable().setBlob(parameterName, x);
    }

    @Override
    public void setClob(String parameterName, Clob x) throws SQLException
    {
        callable().setClob(parameterName, x);
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException
    {
        callable().setAsciiStream(parameterName, x, length);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException
    {
        callable().setBinaryStream(parameterName, x, length);
    }

    @Override
    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException
    {
        callable().setCharacterStream(parameterName, reader, length);
    }

    /**
     * Length-free overloads let the driver read until the end of the stream instead of a stated
     * count.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException
    {
        callable().setAsciiStream(parameterName, x);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x) throws SQLException
    {
        callable().setBinaryStream(parameterName, x);
    }

    @Override
    public void setCharacterStream(String parameterName, Reader reader) throws SQLException
    {
        callable().setCharacterStream(parameterName, reader);
    }

    @Override
    public void setNCharacterStream(String parameterName, Reader value) throws SQLException
    {
        callable().setNCharacterStream(parameterName, value);
    }

    @Override
    public void setClob(String parameterName, Reader reader) throws SQLException
    {
        callable().setClob(parameterName, reader);
    }

    @Override
    public void setBlob(String parameterName, InputStream inputStream) throws SQLException
    {
        callable().setBlob(parameterName, inputStream);
    }

    @Override
    public void setNClob(String parameterName, Reader reader) throws SQLException
    {
        callable().setNClob(parameterName, reader);
    }

    /**
     * Asks the driver to convert the out value to the requested class; a class the driver cannot
     * convert to ends in its SQLException, passed on unchanged.
     */
    @Override
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException
    {
        return callable().getObject(parameterIndex, type);
    }

    /**
     * Same conversion as the indexed form, with the out parameter chosen by name.
     */
    @Override
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException
    {
        return callable().getObject(parameterName, type);
    }

}
