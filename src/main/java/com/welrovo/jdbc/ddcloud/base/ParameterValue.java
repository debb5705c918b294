/*
 * Holds one statement parameter's value as a TypedValue, which pairs an internal type code with an
 * object and an optional Calendar. Every typed setter and setObject funnel into setValue(type,
 * object, calendar), which sends a null object to setNull so that the type is still recorded.
 * getObject reads a Reader or InputStream to its end and stores the resulting string or bytes in
 * place of the stream, so later calls see the same content. The stream getters hand back stored
 * streams, readers and LOBs as they are.
 */
package com.welrovo.jdbc.ddcloud.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * The value of one statement parameter: what the application set (or what came back for an
 * output parameter), kept with its type until it is written in the form the parameter's SQL type
 * asks for.
 */
public class ParameterValue extends BaseDataValue
{
    /**
     * Null before any setter and after clear(); after setNull it holds the type with a null
     * object.
     */
    private TypedValue value;
    private final int sqlType;
    /**
     * -1 means no limit; setStream sets it from the stream length.
     */
    private int maxLength = -1;
    private int scale;
    /** Scale (digits of fractional seconds) of a timestamp output parameter. */
    public int timestampContext = 9;
    /**
     * Lets callers tell a parameter explicitly set to null (set true, isNull true) from one never
     * set or cleared (set false).
     */
    private boolean set;

    public ParameterValue(BaseConnection connection, int sqlType)
    {
        // The base class is given TYPE_OBJECT; the real type of each value travels in its
        // TypedValue.
        super(connection, TYPE_OBJECT);
        this.sqlType = sqlType;
    }

    /** Internal type code of a java.sql.Types type. */
    public static int internalType(int sqlType)
    {
        // Only REAL maps to TYPE_FLOAT, while Types.FLOAT goes to TYPE_DOUBLE with DOUBLE. Any
        // code not listed, such as CHAR, VARCHAR or CLOB, falls to TYPE_STRING.
        switch (sqlType) {
        case Types.TINYINT:
            return TYPE_BYTE;
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
        case Types.BLOB:
            return TYPE_BYTES;
        case Types.SMALLINT:
            return TYPE_SHORT;
        case Types.INTEGER:
            return TYPE_INT;
        case Types.BIGINT:
            return TYPE_LONG;
        case Types.REAL:
            return TYPE_FLOAT;
        case Types.FLOAT:
        case Types.DOUBLE:
            return TYPE_DOUBLE;
        case Types.NUMERIC:
        case Types.DECIMAL:
            return TYPE_DECIMAL;
        case Types.BIT:
        case Types.BOOLEAN:
            return TYPE_BOOLEAN;
        case Types.DATE:
            return TYPE_DATE;
        case Types.TIME:
            return TYPE_TIME;
        case Types.TIMESTAMP:
            return TYPE_TIMESTAMP;
        default:
            return TYPE_STRING;
        }
    }

    public int getSqlType()
    {
        return sqlType;
    }

    public boolean isSet()
    {
        return set;
    }

    public void clear()
    {
        value = null;
        // isNull is set too, so a cleared parameter reads as null as well as unset.
        isNull = true;
        set = false;
    }

    public int getMaxLength()
    {
        return maxLength;
    }

    public void setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
    }

    public int getScale()
    {
        return scale;
    }

    public void setScale(int scale)
    {
        this.scale = scale;
    }

    public TypedValue getValue()
    {
        return value;
    }

    public void setNull(int type)
    {
        // The object is null but the type code is kept, so the type of the null stays known.
        value = new TypedValue(type, null, null);
        isNull = true;
        set = true;
    }

    public void setValue(int type, Object object, Calendar calendar)
    {
        // Routing null here keeps setString(null) and the like equivalent to setNull with that
        // type.
        if (object == null) {
            setNull(type);
            return;
        }
        value = new TypedValue(type, object, calendar);
        isNull = false;
        set = true;
    }

    private void setValue(int type, Object object)
    {
        setValue(type, object, null);
    }

    public void setByte(byte v)
    {
        setValue(TYPE_BYTE, v);
    }

    public void setShort(short v)
    {
        setValue(TYPE_SHORT, v);
    }

    public void setInt(int v)
    {
        setValue(TYPE_INT, v);
    }

    public void setLong(long v)
    {
        setValue(TYPE_LONG, v);
    }

    public void setFloat(float v)
    {
        setValue(TYPE_FLOAT, v);
    }

    public void setDouble(double v)
    {
        setValue(TYPE_DOUBLE, v);
    }

    public void setBigDecimal(BigDecimal v)
    {
        setValue(TYPE_DECIMAL, v);
    }

    public void setBoolean(boolean v)
    {
        setValue(TYPE_BOOLEAN, v);
    }

    public void setString(String v)
    {
        setValue(TYPE_STRING, v);
    }

    public void setBytes(byte[] v)
    {
        setValue(TYPE_BYTES, v);
    }

    public void setDate(java.util.Date v)
    {
        // A plain java.util.Date becomes a java.sql.Date with the same milliseconds, including any
        // time of day it carries. A java.sql.Date or null passes through unchanged.
        setValue(TYPE_DATE, v == null || v instanceof Date ? v : new Date(v.getTime()));
    }

    public void setDate(Date v, Calendar calendar)
    {
        setValue(TYPE_DATE, v, calendar);
    }

    public void setTime(Time v)
    {
        setValue(TYPE_TIME, v);
    }

    public void setTime(Time v, Calendar calendar)
    {
        setValue(TYPE_TIME, v, calendar);
    }

    public void setTimestamp(Timestamp v)
    {
        setValue(TYPE_TIMESTAMP, v);
    }

    public void setTimestamp(Timestamp v, Calendar calendar)
    {
        setValue(TYPE_TIMESTAMP, v, calendar);
    }

    /** A stream or reader, read when the value is written; length -1 reads to the end. */
    public void setStream(int type, Object streamOrReader, long length)
    {
        setValue(type, streamOrReader);
        // Lengths that are negative or too large for an int become -1. For example, 3_000_000_000L
        // gives -1 and 100 gives 100.
        maxLength = length < 0 || length > Integer.MAX_VALUE ? -1 : (int) length;
    }

    public void setObject(Object v)
    {
        // Order matters: Timestamp and Time are tested before java.util.Date, because both extend
        // it and would otherwise reach setDate. BigInteger is widened to BigDecimal, and any
        // unrecognised class falls back to its toString().
        if (v == null)
            setNull(TYPE_NULL);
        else if (v instanceof String)
            setString((String) v);
        else if (v instanceof Integer)
            setInt((Integer) v);
        else if (v instanceof Long)
            setLong((Long) v);
        else if (v instanceof Short)
            setShort((Short) v);
        else if (v instanceof Byte)
            setByte((Byte) v);
        else if (v instanceof Float)
            setFloat((Float) v);
        else if (v instanceof Double)
            setDouble((Double) v);
        else if (v instanceof BigDecimal)
            setBigDecimal((BigDecimal) v);
        else if (v instanceof java.math.BigInteger)
            setBigDecimal(new BigDecimal((java.math.BigInteger) v));
        else if (v instanceof Boolean)
            setBoolean((Boolean) v);
        else if (v instanceof byte[])
            setBytes((byte[]) v);
        else if (v instanceof Timestamp)
            setTimestamp((Timestamp) v);
        else if (v instanceof Time)
            setTime((Time) v);
        else if (v instanceof java.util.Date)
            setDate((java.util.Date) v);
        else if (v instanceof java.time.LocalDate)
            setDate(Date.valueOf((java.time.LocalDate) v));
        else if (v instanceof java.time.LocalDateTime)
            setTimestamp(Timestamp.valueOf((java.time.LocalDateTime) v));
        else if (v instanceof java.time.LocalTime)
            setTime(Time.valueOf((java.time.LocalTime) v));
        else if (v instanceof Clob || v instanceof Reader)
            setValue(TYPE_STRING, v);
        else if (v instanceof Blob || v instanceof InputStream)
            setValue(TYPE_BYTES, v);
        else
            setString(v.toString());
    }

    /** The value in its natural form; streams, readers and LOBs are read in full. */
    @Override
    public Object getObject() throws SQLException
    {
        // isNull is checked along with value, since clear() and setNull both leave isNull true.
        if (isNull || value == null)
            return null;
        Object o = value.getObject();
        try {
            // A Reader or InputStream can be read only once, so its content replaces it in value.
            // The type becomes TYPE_STRING or TYPE_BYTES and the calendar is dropped.
            if (o instanceof Reader) {
                StringWriter w = new StringWriter();
                ((Reader) o).transferTo(w);
                o = w.toString();
                value = new TypedValue(TYPE_STRING, o, null);
            }
            else if (o instanceof InputStream) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                ((InputStream) o).transferTo(b);
                o = b.toByteArray();
                value = new TypedValue(TYPE_BYTES, o, null);
            }
            else if (o instanceof Clob) {
                Clob c = (Clob) o;
                // LOB positions start at 1 and the length is cast to int. Unlike streams, the LOB
                // is not replaced, so each call reads it again.
                o = c.getSubString(1, (int) c.length());
            }
            else if (o instanceof Blob) {
                Blob b = (Blob) o;
                o = b.getBytes(1, (int) b.length());
            }
        }
        catch (IOException e) {
            // Reading a stream or reader can fail with IOException, which is turned into an
            // SQLException here.
            throw exceptions(null).fromIOException(e);
        }
        return o;
    }

    public Date getDate(BaseExceptions exceptions) throws SQLException
    {
        // The calendar given when the value was set is passed on; with no value there is none.
        return getDate(value == null ? null : value.getCalendar(), exceptions);
    }

    public Time getTime(BaseExceptions exceptions) throws SQLException
    {
        return getTime(value == null ? null : value.getCalendar(), exceptions);
    }

    public TimestampValue getTimestamp(BaseExceptions exceptions) throws SQLException
    {
        if (isNull)
            return null;
        Calendar calendar = value.getCalendar();
        // The calendar is returned alongside the timestamp, so the caller can use it when sending
        // the value.
        return new TimestampValue(getTimestamp(calendar, exceptions), calendar);
    }

    @Override
    public InputStream getBinaryStream(int maxLength, BaseConnection connection, BaseExceptions exceptions) throws SQLException
    {
        if (isNull)
            return null;
        Object o = value.getObject();
        // A stored stream is returned as it is, so reading it consumes the parameter's content.
        // Character sources are turned into UTF-8 bytes after getString applies maxLength.
        if (o instanceof InputStream)
            return (InputStream) o;
        if (o instanceof Blob)
            return ((Blob) o).getBinaryStream();
        if (o instanceof String || o instanceof Reader || o instanceof Clob)
            return new ByteArrayInputStream(getString(maxLength, exceptions).getBytes(StandardCharsets.UTF_8));
        return super.getBinaryStream(maxLength, connection, exceptions);
    }

    @Override
    public Reader getCharacterStream(int maxLength, BaseConnection connection, BaseExceptions exceptions) throws SQLException
    {
        if (isNull)
            return null;
        Object o = value.getObject();
        // A stored Reader is returned as it is and a Clob gives its own reader; every other value
        // goes through getString with maxLength.
        if (o instanceof Reader)
            return (Reader) o;
        if (o instanceof Clob)
            return ((Clob) o).getCharacterStream();
        return new StringReader(getString(maxLength, exceptions));
    }
}
