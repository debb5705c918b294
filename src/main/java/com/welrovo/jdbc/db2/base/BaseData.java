/*
 * Holds one column or parameter value as a Java object and converts it on demand to the type each
 * JDBC getter asks for. Every conversion starts from getObject, so a subclass that overrides
 * getObject changes all getters at once, while the base class just returns the value field.
 * Numeric, boolean and date-time getters fall back to parsing text through getBigDecimal or
 * getTimestamp. A value that will not parse raises SQLState 22018, built by the given
 * BaseExceptions or, when that is null, directly.
 */
package com.welrovo.jdbc.db2.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * One value of a row or parameter. Subclasses supply the value as a Java object (getObject); the
 * conversions the JDBC getters need are made here from that object.
 */
public class BaseData
{
    /**
     * The value as set by the constructor or setObject; isNull and every getter see it only
     * through getObject.
     */
    protected Object value;

    public BaseData()
    {
    }

    public BaseData(Object value)
    {
        this.value = value;
    }

    /**
     * Each getter below calls this first, so overriding it is enough to supply values another way.
     */
    public Object getObject() throws SQLException
    {
        return value;
    }

    public void setObject(Object value)
    {
        this.value = value;
    }

    public boolean isNull() throws SQLException
    {
        return getObject() == null;
    }

    /** The value as text, cut to maxLength characters when maxLength is not negative. */
    public String getString(int maxLength, BaseExceptions exceptions) throws SQLException
    {
        Object o = getObject();
        String s;
        // Null stays null whatever maxLength is.
        if (o == null)
            return null;
        // A Clob is read whole from position 1; bytes become uppercase hex; a BigDecimal is
        // written without exponent, so 1E+3 gives 1000; anything else uses toString.
        if (o instanceof Clob)
        {
            Clob c = (Clob) o;
            s = c.getSubString(1, (int) c.length());
        }
        else if (o instanceof byte[])
            s = toHex((byte[]) o);
        else if (o instanceof BigDecimal)
            s = ((BigDecimal) o).toPlainString();
        else
            s = o.toString();
        // A negative maxLength means no limit; with maxLength 5, abcdefg becomes abcde.
        if (maxLength >= 0 && s.length() > maxLength)
            s = s.substring(0, maxLength);
        return s;
    }

    public String getStringValue() throws SQLException
    {
        return getString(-1, null);
    }

    public boolean getBoolean(BaseExceptions exceptions) throws SQLException
    {
        Object o = getObject();
        if (o == null)
            return false;
        if (o instanceof Boolean)
            return (Boolean) o;
        if (o instanceof Number)
            return ((Number) o).doubleValue() != 0;
        // Text other than true or false, in any case and ignoring outer spaces, is read as a
        // number: 0.0 gives false, 2 gives true, and text that is not numeric fails with a NUMERIC
        // conversion error.
        String s = o.toString().trim();
        if (s.equalsIgnoreCase("true"))
            return true;
        if (s.equalsIgnoreCase("false"))
            return false;
        return getBigDecimal(-1, exceptions).signum() != 0;
    }

    public long getLong(BaseExceptions exceptions) throws SQLException
    {
        Object o = getObject();
        if (o == null)
            return 0;
        // BigDecimal and text go through getBigDecimal, whose longValue drops any fraction: 12.9
        // gives 12.
        if (o instanceof Number && !(o instanceof BigDecimal))
            return ((Number) o).longValue();
        if (o instanceof Boolean)
            return ((Boolean) o) ? 1 : 0;
        return getBigDecimal(-1, exceptions).longValue();
    }

    public int getInt(BaseExceptions exceptions) throws SQLException
    {
        // The cast keeps the low 32 bits, so a long outside int range changes value: 4294967297
        // gives 1.
        return (int) getLong(exceptions);
    }

    public double getDouble(BaseExceptions exceptions) throws SQLException
    {
        Object o = getObject();
        if (o == null)
            return 0;
        if (o instanceof Number)
            return ((Number) o).doubleValue();
        return getBigDecimal(-1, exceptions).doubleValue();
    }

    public BigDecimal getBigDecimal(int scale, BaseExceptions exceptions) throws SQLException
    {
        Object o = getObject();
        BigDecimal d;
        if (o == null)
            return null;
        // A Double goes through its shortest decimal text, so 0.1 stays 0.1; a Float is widened to
        // double first, so 0.1f gives 0.10000000149011612.
        if (o instanceof BigDecimal)
            d = (BigDecimal) o;
        else if (o instanceof Double || o instanceof Float)
            d = BigDecimal.valueOf(((Number) o).doubleValue());
        else if (o instanceof Number)
            d = BigDecimal.valueOf(((Number) o).longValue());
        else if (o instanceof Boolean)
            d = ((Boolean) o) ? BigDecimal.ONE : BigDecimal.ZERO;
        else
        {
            try
            {
                d = new BigDecimal(o.toString().trim());
            }
            catch (NumberFormatException e)
            {
                throw conversionError(exceptions, "NUMERIC");
            }
        }
        // A non-negative scale rounds half up, so scale 1 turns 2.45 into 2.5; -1 keeps the
        // value's own scale.
        return scale >= 0 ? d.setScale(scale, java.math.RoundingMode.HALF_UP) : d;
    }

    public byte[] getBytes(BaseExceptions exceptions) throws SQLException
    {
        Object o = getObject();
        if (o == null)
            return null;
        if (o instanceof byte[])
            return (byte[]) o;
        if (o instanceof Blob)
        {
            Blob b = (Blob) o;
            return b.getBytes(1, (int) b.length());
        }
        // Other values are returned as the UTF-8 bytes of their text.
        return getString(-1, exceptions).getBytes(StandardCharsets.UTF_8);
    }

    public Timestamp getTimestamp(BaseExceptions exceptions) throws SQLException
    {
        Object o = getObject();
        if (o == null)
            return null;
        if (o instanceof Timestamp)
            return (Timestamp) o;
        if (o instanceof java.util.Date)
            return new Timestamp(((java.util.Date) o).getTime());
        String s = o.toString().trim();
        try
        {
            // Ten characters are taken as a date alone, giving midnight of that day in the JVM's
            // time zone.
            if (s.length() == 10)
                return new Timestamp(Date.valueOf(s).getTime());
            // DB2 text form yyyy-mm-dd-hh.mm.ss.ffffff
            if (s.length() >= 19 && s.charAt(10) == '-')
                s = s.substring(0, 10) + " " + s.substring(11, 19).replace('.', ':') + s.substring(19);
            // After the rewrite, character 10 is a space and hh.mm.ss in characters 11 to 18 is
            // hh:mm:ss, while the fraction from character 19 keeps its dot, the form
            // Timestamp.valueOf accepts.
            return Timestamp.valueOf(s);
        }
        catch (IllegalArgumentException e)
        {
            throw conversionError(exceptions, "TIMESTAMP");
        }
    }

    public Date getDate(BaseExceptions exceptions) throws SQLException
    {
        Object o = getObject();
        if (o == null)
            return null;
        if (o instanceof Date)
            return (Date) o;
        // A 10-character string is parsed as a date directly; anything else goes through
        // getTimestamp and keeps only its local date.
        if (o instanceof String && ((String) o).trim().length() == 10)
        {
            try
            {
                return Date.valueOf(((String) o).trim());
            }
            catch (IllegalArgumentException e)
            {
                throw conversionError(exceptions, "DATE");
            }
        }
        return Date.valueOf(getTimestamp(exceptions).toLocalDateTime().toLocalDate());
    }

    public Time getTime(BaseExceptions exceptions) throws SQLException
    {
        Object o = getObject();
        if (o == null)
            return null;
        if (o instanceof Time)
            return (Time) o;
        // Eight characters are read as a time whose separators may be dots; other values pass
        // through getTimestamp and lose their date and any fraction of a second.
        if (o instanceof String && ((String) o).trim().length() == 8)
        {
            try
            {
                return Time.valueOf(((String) o).trim().replace('.', ':'));
            }
            catch (IllegalArgumentException e)
            {
                throw conversionError(exceptions, "TIME");
            }
        }
        return Time.valueOf(getTimestamp(exceptions).toLocalDateTime().toLocalTime());
    }

    public InputStream getBinaryStream(BaseExceptions exceptions) throws SQLException
    {
        Object o = getObject();
        // A Blob is returned as its own stream instead of being copied into an array first.
        if (o instanceof Blob)
            return ((Blob) o).getBinaryStream();
        byte[] b = getBytes(exceptions);
        return b == null ? null : new ByteArrayInputStream(b);
    }

    public Reader getCharacterStream(BaseExceptions exceptions) throws SQLException
    {
        Object o = getObject();
        if (o instanceof Clob)
            return ((Clob) o).getCharacterStream();
        String s = getString(-1, exceptions);
        return s == null ? null : new StringReader(s);
    }

    /**
     * Builds the error without throwing it; callers throw the result.
     */
    private SQLException conversionError(BaseExceptions exceptions, String target) throws SQLException
    {
        String text = String.valueOf(getObject());
        if (exceptions == null)
            return new SQLException("Cannot convert '" + text + "' to " + target, "22018");
        return exceptions.createSQLException(6024, null, "22018", 6024);
    }

    private static String toHex(byte[] b)
    {
        // Two hex digits per byte, high half first, masked so negative bytes work: -1 gives FF and
        // 10 gives 0A.
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b)
            sb.append(Character.forDigit((x >> 4) & 15, 16)).append(Character.forDigit(x & 15, 16));
        return sb.toString().toUpperCase();
    }
}
