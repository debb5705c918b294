/*
 * Base of each column or parameter value: a subclass keeps the value in its own form and exposes
 * it through getObject. The getters here convert that object to the type asked for, and a subclass
 * overrides a getter only where it answers more directly. The conversion getters test isNull first
 * and give null, false or zero. A value that does not fit raises error 6024, taken from the
 * exceptions passed in, else the connection's, else BaseExceptions.DEFAULT. copy and readFromValue
 * let a value be kept apart or refilled from another.
 */
package com.welrovo.jdbc.ddcloud.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * One value of a column or parameter. Each subclass keeps its value in its own form and hands it
 * out through getObject(); the conversions to the other Java types that JDBC's getters ask for are
 * made here, once for all types. A value that cannot be converted raises error 6024.
 */
public abstract class BaseDataValue implements Cloneable
{
    /** Internal type codes, as ParameterValue.setNull and TypedValue.getType use them. */
    public static final int TYPE_NULL = 0;
    public static final int TYPE_BYTE = 1;
    public static final int TYPE_BYTES = 2;
    public static final int TYPE_SHORT = 3;
    public static final int TYPE_INT = 4;
    public static final int TYPE_LONG = 5;
    public static final int TYPE_FLOAT = 6;
    public static final int TYPE_DOUBLE = 7;
    public static final int TYPE_DECIMAL = 8;
    public static final int TYPE_BOOLEAN = 9;
    public static final int TYPE_STRING = 10;
    public static final int TYPE_DATE = 11;
    public static final int TYPE_TIME = 12;
    public static final int TYPE_TIMESTAMP = 13;
    public static final int TYPE_OBJECT = 14;

    /**
     * May be null, as forSqlType leaves it; exceptions() then falls back to
     * BaseExceptions.DEFAULT.
     */
    public BaseConnection connection;
    /**
     * Set true by the constructor and by setNull; the conversion getters below test it before
     * calling getObject.
     */
    public boolean isNull;
    protected final int type;

    protected BaseDataValue(BaseConnection connection, int type)
    {
        this.connection = connection;
        this.type = type;
        this.isNull = true;
    }

    /** A value holder for a parameter or column of the given java.sql.Types type. */
    public static BaseDataValue forSqlType(int sqlType)
    {
        // The holder gets no connection, and setNull marks it null under the internal code that
        // ParameterValue.internalType derives from sqlType.
        ParameterValue value = new ParameterValue(null, sqlType);
        value.setNull(ParameterValue.internalType(sqlType));
        return value;
    }

    public int getType()
    {
        return type;
    }

    public boolean isNull()
    {
        return isNull;
    }

    public boolean wasNull()
    {
        return isNull;
    }

    public void setNull()
    {
        isNull = true;
    }

    /** The value in its natural Java form, or null. */
    public abstract Object getObject() throws SQLException;

    /** A copy that keeps its value when this one is read into again. */
    public BaseDataValue copy() throws SQLException
    {
        try {
            // Object.clone copies fields shallowly, so subclasses that hold arrays or buffers
            // replace them in the copy, as BaseDataString, BaseDataTime and BaseDataLongString do.
            return (BaseDataValue) clone();
        }
        catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so clone() does not throw here; the catch only
            // satisfies the checked exception.
            throw new SQLException(e);
        }
    }

    /** Takes over whether the other value is null; subclasses take over the value itself. */
    public void readFromValue(BaseDataValue value) throws SQLException
    {
        // Only the flag moves here; BaseDataShort and BaseDoubleData call this first and then
        // convert the value only when it is not null.
        isNull = value.isNull();
    }

    protected BaseExceptions exceptions(BaseExceptions exceptions)
    {
        // The caller's exceptions win, then the connection's, then the default, so a value with no
        // connection can still report an error.
        if (exceptions != null)
            return exceptions;
        if (connection != null)
            return connection.getExceptions();
        return BaseExceptions.DEFAULT;
    }

    protected SQLException conversionError(BaseExceptions exceptions)
    {
        // Returns the exception rather than throwing it; callers write throw conversionError(...).
        return exceptions(exceptions).getException(6024);
    }

    public String getString(int maxLength, BaseExceptions exceptions) throws SQLException
    {
        if (isNull)
            return null;
        Object o = getObject();
        String s;
        // getObject may still give null; the string is then null too.
        if (o == null)
            return null;
        if (o instanceof byte[]) {
            // Each byte becomes two hex digits, high nibble first: bytes 0x0A, 0xFF give 0AFF. The
            // & 15 drops a negative byte's sign bits, since 0xFF >> 4 is -1 and -1 & 15 is 15.
            StringBuilder hex = new StringBuilder();
            for (byte b : (byte[]) o)
                hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
            s = hex.toString().toUpperCase();
        }
        else if (o instanceof BigDecimal) {
            // toPlainString avoids exponent form: a BigDecimal of 1E+3 gives 1000.
            s = ((BigDecimal) o).toPlainString();
        }
        else {
            s = o.toString();
        }
        // A negative maxLength means no limit; otherwise the text is cut to that many chars, so
        // abcdef with 3 gives abc.
        if (maxLength >= 0 && s.length() > maxLength)
            s = s.substring(0, maxLength);
        return s;
    }

    public boolean getBoolean(BaseExceptions exceptions) throws SQLException
    {
        // A null value reads as false, as JDBC's getBoolean specifies.
        if (isNull)
            return false;
        Object o = getObject();
        if (o instanceof Boolean)
            return (Boolean) o;
        // Any non-zero number is true, 0.5 included; only zero is false.
        if (o instanceof Number)
            return ((Number) o).doubleValue() != 0;
        if (o instanceof String) {
            String s = ((String) o).trim();
            // Text is trimmed, then true and false match in any case and 1 and 0 match exactly;
            // yes or 2 fall through to the error.
            if (s.equalsIgnoreCase("true") || s.equals("1"))
                return true;
            if (s.equalsIgnoreCase("false") || s.equals("0"))
                return false;
        }
        throw conversionError(exceptions);
    }

    /**
     * Does not test isNull, so its callers do; a null object from getObject matches no branch and
     * ends in the error.
     */
    private BigDecimal toNumber(BaseExceptions exceptions) throws SQLException
    {
        Object o = getObject();
        if (o instanceof BigDecimal)
            return (BigDecimal) o;
        if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            // NaN and infinities have no BigDecimal form, so they raise error 6024 before
            // BigDecimal.valueOf could throw NumberFormatException.
            if (Double.isNaN(d) || Double.isInfinite(d))
                throw conversionError(exceptions);
            // valueOf goes through Double.toString, so 0.1 stays 0.1 rather than its long binary
            // expansion.
            return BigDecimal.valueOf(d);
        }
        if (o instanceof Number)
            return BigDecimal.valueOf(((Number) o).longValue());
        if (o instanceof Boolean)
            return ((Boolean) o) ? BigDecimal.ONE : BigDecimal.ZERO;
        if (o instanceof String) {
            try {
                // A text such as 12abc makes the constructor throw NumberFormatException, which
                // becomes error 6024.
                return new BigDecimal(((String) o).trim());
            }
            catch (NumberFormatException e) {
                throw conversionError(exceptions);
            }
        }
        throw conversionError(exceptions);
    }

    /**
     * Boxed integers are range-checked directly; anything else goes through toNumber and is
     * compared as BigDecimal. A string 40000 asked for as a short fails, while 12.9 asked for as
     * an int passes the check and longValue gives 12.
     */
    private long toLong(BaseExceptions exceptions, long min, long max) throws SQLException
    {
        Object o = getObject();
        if (o instanceof Long || o instanceof Integer || o instanceof Short || o instanceof Byte) {
            long v = ((Number) o).longValue();
            if (v < min || v > max)
                throw conversionError(exceptions);
            return v;
        }
        BigDecimal d = toNumber(exceptions);
        if (d.compareTo(BigDecimal.valueOf(min)) < 0 || d.compareTo(BigDecimal.valueOf(max)) > 0)
            throw conversionError(exceptions);
        return d.longValue();
    }

    public byte getByte(BaseExceptions exceptions) throws SQLException
    {
        // The upper bound is 255 so an unsigned byte fits: 200 passes the check and the cast gives
        // -56, the same bits.
        return isNull ? 0 : (byte) toLong(exceptions, Byte.MIN_VALUE, 255);
    }

    public short getShort(BaseExceptions exceptions) throws SQLException
    {
        return isNull ? 0 : (short) toLong(exceptions, Short.MIN_VALUE, Short.MAX_VALUE);
    }

    public int getInt(BaseExceptions exceptions) throws SQLException
    {
        return isNull ? 0 : (int) toLong(exceptions, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public long getLong(BaseExceptions exceptions) throws SQLException
    {
        return isNull ? 0 : toLong(exceptions, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    public float getFloat(BaseExceptions exceptions) throws SQLException
    {
        if (isNull)
            return 0;
        Object o = getObject();
        // A Number goes straight through floatValue with no range check, so a double above
        // Float.MAX_VALUE becomes infinity.
        if (o instanceof Number)
            return ((Number) o).floatValue();
        return toNumber(exceptions).floatValue();
    }

    public double getDouble(BaseExceptions exceptions) throws SQLException
    {
        if (isNull)
            return 0;
        Object o = getObject();
        if (o instanceof Number)
            return ((Number) o).doubleValue();
        // Strings and booleans reach toNumber, so true gives 1.0 and a non-numeric string gives
        // error 6024.
        return toNumber(exceptions).doubleValue();
    }

    public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException
    {
        return isNull ? null : toNumber(exceptions);
    }

    public byte[] getBytes(int maxLength, BaseExceptions exceptions) throws SQLException
    {
        if (isNull)
            return null;
        Object o = getObject();
        byte[] b;
        if (o instanceof byte[])
            b = (byte[]) o;
        else if (o instanceof String)
            b = ((String) o).getBytes(StandardCharsets.UTF_8);
        else
            throw conversionError(exceptions);
        // The limit counts bytes, not characters: 10 bytes of UTF-8 text may hold fewer than 10
        // characters.
        if (maxLength >= 0 && b.length > maxLength) {
            byte[] cut = new byte[maxLength];
            System.arraycopy(b, 0, cut, 0, maxLength);
            b = cut;
        }
        return b;
    }

    /** Milliseconds of a date or time value in the given calendar's zone, from its fields. */
    private static long rezone(java.util.Date value, Calendar calendar)
    {
        // Without a calendar the instant is used as it is.
        if (calendar == null)
            return value.getTime();
        // Reads the clock fields in the JVM default zone and sets the same fields in a clone of
        // the caller's calendar. So 10:00 in the default zone becomes 10:00 in the calendar's
        // zone, a different instant when the zones differ. Cloning leaves the caller's calendar
        // unchanged.
        Calendar local = Calendar.getInstance();
        local.setTime(value);
        Calendar target = (Calendar) calendar.clone();
        target.clear();
        target.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH),
                local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE), local.get(Calendar.SECOND));
        target.set(Calendar.MILLISECOND, local.get(Calendar.MILLISECOND));
        return target.getTimeInMillis();
    }

    private java.util.Date toDateTime(Calendar calendar, BaseExceptions exceptions, int kind) throws SQLException
    {
        Object o = getObject();
        // Dates, times and timestamps come back as they are; each caller decides which of them it
        // accepts.
        if (o instanceof java.util.Date)
            return (java.util.Date) o;
        if (o instanceof String) {
            String s = ((String) o).trim();
            try {
                // The kind picks the parser. A DATE text of up to ten chars is read as
                // yyyy-[m]m-[d]d, and a TIME text of up to eight as hh:mm:ss. Otherwise, text of
                // up to ten chars becomes a Timestamp at local midnight of that day, and longer
                // text is read as yyyy-mm-dd hh:mm:ss[.f...].
                if (kind == TYPE_DATE && s.length() <= 10)
                    return Date.valueOf(s);
                if (kind == TYPE_TIME && s.length() <= 8)
                    return Time.valueOf(s);
                if (s.length() <= 10)
                    return new Timestamp(Date.valueOf(s).getTime());
                return Timestamp.valueOf(s);
            }
            catch (IllegalArgumentException e) {
                // valueOf signals bad text with IllegalArgumentException, which becomes error
                // 6024.
                throw conversionError(exceptions);
            }
        }
        throw conversionError(exceptions);
    }

    public Date getDate(Calendar calendar, BaseExceptions exceptions) throws SQLException
    {
        if (isNull)
            return null;
        java.util.Date d = toDateTime(calendar, exceptions, TYPE_DATE);
        // A Time carries no real date, so it cannot be read as a Date.
        if (d instanceof Time)
            throw conversionError(exceptions);
        Calendar local = Calendar.getInstance();
        local.setTimeInMillis(rezone(d, calendar));
        // The day is cut in a clone of the caller's calendar, or in the default zone when none is
        // given. The result is midnight of that day in that zone.
        Calendar day = calendar != null ? (Calendar) calendar.clone() : Calendar.getInstance();
        day.setTimeInMillis(rezone(d, calendar));
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return new Date(day.getTimeInMillis());
    }

    public Time getTime(Calendar calendar, BaseExceptions exceptions) throws SQLException
    {
        if (isNull)
            return null;
        java.util.Date d = toDateTime(calendar, exceptions, TYPE_TIME);
        // A java.sql.Date is refused, but a Timestamp is not a java.sql.Date, so it passes and
        // keeps only its time of day.
        if (d instanceof Date)
            throw conversionError(exceptions);
        Calendar c = calendar != null ? (Calendar) calendar.clone() : Calendar.getInstance();
        c.setTimeInMillis(rezone(d, calendar));
        // Sets the date part to the epoch day in the calendar's zone, so two Times with the same
        // clock reading compare equal.
        c.set(1970, Calendar.JANUARY, 1);
        return new Time(c.getTimeInMillis());
    }

    public Timestamp getTimestamp(Calendar calendar, BaseExceptions exceptions) throws SQLException
    {
        if (isNull)
            return null;
        java.util.Date d = toDateTime(calendar, exceptions, TYPE_TIMESTAMP);
        // A Time is refused; a Date becomes a Timestamp at that Date's own instant.
        if (d instanceof Time)
            throw conversionError(exceptions);
        Timestamp t = new Timestamp(rezone(d, calendar));
        // rezone keeps only milliseconds, so the nanoseconds of a Timestamp source are put back:
        // 12.123456789 seconds keeps its 456789 part.
        if (d instanceof Timestamp)
            t.setNanos(((Timestamp) d).getNanos());
        return t;
    }

    public InputStream getBinaryStream(int maxLength, BaseConnection connection, BaseExceptions exceptions) throws SQLException
    {
        byte[] b = getBytes(maxLength, exceptions);
        return b == null ? null : new ByteArrayInputStream(b);
    }

    public Reader getCharacterStream(int maxLength, BaseConnection connection, BaseExceptions exceptions) throws SQLException
    {
        String s = getString(maxLength, exceptions);
        return s == null ? null : new StringReader(s);
    }

    /** A stream over the value's bytes; characters are sent as UTF-8. */
    public InputStream openStream(int maxLength, BaseConnection connection, BaseExceptions exceptions, boolean ascii) throws SQLException
    {
        // Binary values are streamed as their bytes, cut to maxLength. Anything else is first
        // turned into text, so maxLength then counts characters. The text is encoded as UTF-8 or,
        // when ascii is set, as US-ASCII, where String.getBytes writes ? for any character it
        // cannot map.
        if (isNull)
            return null;
        Object o = getObject();
        if (o instanceof byte[])
            return getBinaryStream(maxLength, connection, exceptions);
        String s = getString(maxLength, exceptions);
        return new ByteArrayInputStream(s.getBytes(ascii ? StandardCharsets.US_ASCII : StandardCharsets.UTF_8));
    }

    protected static long parseLong(String s)
    {
        try {
            // Plain integers take the fast path. Text such as 1.2E3 or 12.0 falls back to
            // BigDecimal and gives 1200 or 12. For 12.5 or a value past the long range,
            // longValueExact throws ArithmeticException, and a non-number throws
            // NumberFormatException.
            return Long.parseLong(s);
        }
        catch (NumberFormatException e) {
            return new BigDecimal(s).longValueExact();
        }
    }

    @Override
    public String toString()
    {
        try {
            // Never throws: a failed getObject shows its message instead of a value.
            return isNull ? "null" : String.valueOf(getObject());
        }
        catch (SQLException e) {
            return e.getMessage();
        }
    }
}
