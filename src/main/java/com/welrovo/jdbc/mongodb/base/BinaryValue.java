/*
 * Holds a nullable byte array for one column value and reads it either as raw bytes or, through
 * toTimestamp, as a date-time built from big-endian day and time counts from 1900. Setters and
 * readFrom replace the array, set isNull from it and clear isdataChanged and pendingValues;
 * applyPendingValue later installs the first pending value. The getters that take a BaseExceptions
 * return null for a null value and turn any failure other than an SQLException into the exception
 * that factory builds for code 6024. getBinaryStream wraps the array in a TrackedInputStream while
 * streamable is true, and writeTo and readFrom share a length-prefixed layout with -1 for null.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class BinaryValue extends BaseData {
    private static String footprint = "$Revision$";
    /**
     * Raw value; the date and time getters decode only a 4- or 8-byte array and throw for any
     * other length.
     */
    private byte[] bytes;
    /**
     * When false, getBinaryStream hands out the plain ByteArrayInputStream with no tracking and no
     * read limit.
     */
    private boolean streamable = true;

    public BinaryValue() {
        // Starts with column type 102, the same type copyFrom restores.
        this.columnType = 102;
    }

    @Override
    public void setStreamable(boolean isStreamable) {
        this.streamable = isStreamable;
    }

    @Override
    public void copyFrom(BaseData in) throws SQLException {
        // The base copy runs first because the isNull it leaves decides whether there is an array
        // to copy.
        super.copyFrom(in);
        if (!this.isNull) {
            // The type is checked only on the non-null branch; when isNull is set after the base
            // copy, no cast is made and the old array stays in place.
            if (!(in instanceof BinaryValue)) {
                throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");
            }
            BinaryValue other = (BinaryValue)in;
            // The array is copied, so this object does not share it with the source.
            this.bytes = other.bytes.clone();
        }
        // columnType is reset after the base copy, whatever that copy set.
        this.columnType = 102;
    }

    @Override
    protected void applyPendingValue() throws SQLException {
        // The first pending slot holds the new array or null; isNull follows it so the getters see
        // the same state as after setBytes.
        byte[] newBytes = (byte[])this.pendingValues[0];
        if (newBytes == null) {
            this.isNull = true;
        } else {
            this.isNull = false;
        }
        this.bytes = newBytes;
    }

    @Override
    public void setNull(int type) throws SQLException {
        // An invalid type throws before any field changes, so the old value survives a rejected
        // call.
        if (!this.isValidType(type)) {
            throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.", "HY000");
        }
        this.isNull = true;
        // Unlike clearValue, setNull records the type the caller passes.
        this.columnType = type;
        this.bytes = null;
        this.isdataChanged = false;
        this.pendingValues = null;
    }

    @Override
    public void clearValue() {
        // Leaves columnType as it was; only the value and the pending state are dropped.
        this.isNull = true;
        this.bytes = null;
        this.isdataChanged = false;
        this.pendingValues = null;
    }

    @Override
    public void setBytes(byte[] newBytes, int type) throws SQLException {
        this.columnType = type;
        this.isdataChanged = false;
        this.pendingValues = null;
        if (newBytes == null) {
            this.isNull = true;
            this.bytes = null;
        } else {
            this.isNull = false;
            // The caller's array is stored by reference, so later writes to it change this value.
            this.bytes = newBytes;
        }
    }

    @Override
    public void setBytes(byte[] binData, int maxLength, int type) throws SQLException {
        this.columnType = type;
        this.isdataChanged = false;
        this.pendingValues = null;
        if (binData == null) {
            this.isNull = true;
            this.bytes = null;
        } else {
            this.isNull = false;
            // Stored whole, as in the two-argument form; the read-side getBytes(int, ...) applies
            // a length cap.
            this.bytes = binData;
        }
    }

    @Override
    public void setObject(int type, Object value) throws SQLException {
        this.columnType = type;
        this.isdataChanged = false;
        this.pendingValues = null;
        if (value == null) {
            this.isNull = true;
            this.bytes = null;
        } else {
            this.isNull = false;
            // Any non-null value must be a byte[]; another type throws ClassCastException at this
            // cast.
            this.bytes = (byte[])value;
        }
    }

    @Override
    public Object getObject() throws SQLException {
        if (this.isNull) {
            return null;
        }
        // The object form is the decoded DateTimeValue, not the array, so only 4- or 8-byte values
        // can be read this way.
        return this.toDateTime(this.bytes);
    }

    @Override
    public byte[] getBytes() throws SQLException {
        if (this.isNull) {
            return null;
        }
        // The internal array itself is returned, so a caller's writes reach this value.
        return this.bytes;
    }

    @Override
    public byte[] getBytes(int maxLength, CharsetConverter conv, BaseExceptions bex) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            byte[] retBytes = this.bytes;
            // -1 means no cap; e.g. an 8-byte value with maxLength 4 yields bytes 0 to 3 in a new
            // array, and the stored array is left untouched.
            if (maxLength != -1 && retBytes.length > maxLength) {
                byte[] tmpBytes = new byte[maxLength];
                System.arraycopy(retBytes, 0, tmpBytes, 0, maxLength);
                retBytes = tmpBytes;
            }
            return retBytes;
        }
        catch (Exception cause) {
            if (cause instanceof SQLException) {
                throw (SQLException)cause;
            }
            throw bex.createException(6024);
        }
    }

    @Override
    public String getString() throws SQLException {
        // The text is the string form of the decoded date-time, not of the bytes.
        return this.toDateTime(this.bytes).toString();
    }

    @Override
    public String getString(int maxLength, BaseExceptions bex) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            String retString = this.toDateTime(this.bytes).toString();
            if (maxLength != -1 && retString.length() > maxLength) {
                retString = retString.substring(0, maxLength);
            }
            return retString;
        }
        catch (Exception cause) {
            if (cause instanceof SQLException) {
                throw (SQLException)cause;
            }
            throw bex.createException(6024);
        }
    }

    @Override
    public Date getDate() throws SQLException {
        DateTimeValue mdb_dateTime = this.toDateTime(this.bytes);
        // The deprecated java.sql.Date year-month-day constructor takes the year counted from 1900
        // and places midnight in the JVM default time zone.
        return new Date(mdb_dateTime.getYearSince1900(), mdb_dateTime.getMonth(), mdb_dateTime.getDayOfMonth());
    }

    @Override
    public Date getDate(int targetSqlType, BaseExceptions bex) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            DateTimeValue mdb_dateTime = this.toDateTime(this.bytes);
            return new Date(mdb_dateTime.getYearSince1900(), mdb_dateTime.getMonth(), mdb_dateTime.getDayOfMonth());
        }
        catch (Exception cause) {
            if (cause instanceof SQLException) {
                throw (SQLException)cause;
            }
            throw bex.createException(6024);
        }
    }

    @Override
    public Date getDate(int targetSqlType, Calendar cal, BaseExceptions bex) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            // The calendar path goes through toDate, which places midnight in cal's zone, instead
            // of the default-zone constructor used by getDate(int, ...).
            return this.toDate(cal, this.bytes);
        }
        catch (Exception cause) {
            if (cause instanceof SQLException) {
                throw (SQLException)cause;
            }
            throw bex.createException(6024);
        }
    }

    @Override
    public Time getTime() throws SQLException {
        DateTimeValue mdb_dateTime = this.toDateTime(this.bytes);
        // The date part is dropped: the deprecated java.sql.Time constructor puts the hour, minute
        // and second on 1970-01-01 in the default zone, and nanos are lost.
        return new Time(mdb_dateTime.getHourOfDay(), mdb_dateTime.getMinuteOfHour(), mdb_dateTime.getSecondOfMinute());
    }

    @Override
    public Time getTime(int targetSqlType, BaseExceptions bex) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            DateTimeValue mdb_dateTime = this.toDateTime(this.bytes);
            return new Time(mdb_dateTime.getHourOfDay(), mdb_dateTime.getMinuteOfHour(), mdb_dateTime.getSecondOfMinute());
        }
        catch (Exception cause) {
            if (cause instanceof SQLException) {
                throw (SQLException)cause;
            }
            throw bex.createException(6024);
        }
    }

    @Override
    public Time getTime(int targetSqlType, Calendar cal, BaseExceptions bex) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            // toTime keeps only hour, minute and second, set in cal's zone.
            return this.toTime(cal, this.bytes);
        }
        catch (Exception cause) {
            if (cause instanceof SQLException) {
                throw (SQLException)cause;
            }
            throw bex.createException(6024);
        }
    }

    @Override
    public DateTimeValue getDateTime() throws SQLException {
        // Decodes with no calendar, so the fields come back as stored.
        return this.toDateTime(this.bytes);
    }

    @Override
    public DateTimeValue getDateTime(int targetSqlType, BaseExceptions bex) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            return this.toDateTime(this.bytes);
        }
        catch (Exception cause) {
            if (cause instanceof SQLException) {
                throw (SQLException)cause;
            }
            throw bex.createException(6024);
        }
    }

    @Override
    public DateTimeValue getDateTime(int targetSqlType, Calendar cal, BaseExceptions bex) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            // Unlike getDateTime(int, ...), this passes cal to toTimestamp, so the fields are
            // taken in that calendar's zone.
            return this.toTimestamp(cal, this.bytes);
        }
        catch (Exception cause) {
            if (cause instanceof SQLException) {
                throw (SQLException)cause;
            }
            throw bex.createException(6024);
        }
    }

    @Override
    public InputStream getBinaryStream(int maxLength, BaseConnection conn, BaseExceptions bex) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(this.bytes);
            int dataLen = this.bytes.length;
            InputStream retStream = bais;
            // While streamable is false the bare stream is returned and maxLength is not applied.
            if (retStream != null && this.streamable) {
                if (!(retStream instanceof TrackedInputStream)) {
                    // The tracker is given the full array length along with the connection and the
                    // exception factory.
                    retStream = new TrackedInputStream(retStream, dataLen, conn, bex);
                }
                if (maxLength != -1) {
                    ((TrackedInputStream)retStream).readLimit = maxLength;
                }
            }
            return retStream;
        }
        catch (Exception cause) {
            if (cause instanceof SQLException) {
                throw (SQLException)cause;
            }
            throw bex.createException(6024);
        }
    }

    @Override
    public InputStream getBinaryStream(int maxLength, BaseConnection conn, BaseExceptions bex, boolean asChar) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(this.bytes);
            int dataLen = this.bytes.length;
            InputStream retStream = bais;
            if (retStream != null && this.streamable) {
                if (!(retStream instanceof TrackedInputStream)) {
                    retStream = new TrackedInputStream(retStream, dataLen, conn, bex);
                }
                if (maxLength != -1) {
                    ((TrackedInputStream)retStream).readLimit = maxLength;
                }
            }
            return retStream;
        }
        catch (Exception cause) {
            if (cause instanceof SQLException) {
                throw (SQLException)cause;
            }
            throw bex.createException(6024);
        }
    }

    @Override
    public void writeTo(DataWriter dataOut) throws SQLException {
        // -1 marks null with no bytes after it, and readFrom tests for it first.
        if (this.isNull) {
            dataOut.writeInt(-1);
        } else {
            // The layout is an int length followed by that many bytes; e.g. an 8-byte value writes
            // 8 and then its 8 bytes.
            dataOut.writeInt(this.bytes.length);
            dataOut.writeBytes(this.bytes, 0, this.bytes.length);
        }
    }

    @Override
    public void readFrom(DataReader dataIn) throws SQLException {
        int dataLen = dataIn.readInt();
        if (dataLen == -1) {
            // On -1 the old array stays in bytes; isNull hides it from the getters that check for
            // null.
            this.isNull = true;
        } else {
            // A new array each time, as the current one may be shared with a caller; bytes.length
            // equals the data length that writeTo sends.
            this.bytes = new byte[dataLen];
            dataIn.readBytes(this.bytes, 0, dataLen);
            this.isNull = false;
        }
        this.isdataChanged = false;
        this.pendingValues = null;
    }

    /**
     * Decodes a date-time held as big-endian counts from 1900-01-01 00:00. Eight bytes are a
     * signed 32-bit day count and a 32-bit count of 1/300 second ticks of the day, as RefHandler
     * reads them; four bytes are an unsigned 16-bit day count and an unsigned 16-bit count of
     * minutes of the day. The fields are taken in the calendar's time zone, or kept as they are
     * without one.
     */
    static DateTimeValue toTimestamp(Calendar cal, byte[] bytes) throws SQLException {
        int days;
        int seconds;
        int nanos = 0;
        if (bytes.length == 8) {
            // bytes[0] is not masked, so its sign carries into days: a high bit set there gives a
            // negative count, a day before 1900.
            days = (bytes[0] << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
            int ticks = (bytes[4] << 24) | ((bytes[5] & 0xFF) << 16) | ((bytes[6] & 0xFF) << 8) | (bytes[7] & 0xFF);
            // Worked example: ticks 1080150 gives seconds 3600 with remainder 150, so nanos is 150
            // * 10 / 3 = 500 ms, that is 500000000 ns.
            seconds = ticks / 300;
            // 1/300 second ticks give whole milliseconds rounded down, e.g. 1 tick gives 3 ms.
            nanos = (ticks - seconds * 300) * 10 / 3 * 1000000;
        } else if (bytes.length == 4) {
            // Every byte is masked, so both 16-bit counts run from 0 to 65535 and nanos stays 0;
            // e.g. days 0 and minutes 90 give 1900-01-01 01:30:00.
            days = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
            seconds = (((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF)) * 60;
        } else {
            // Any other length, including an empty array, fails here rather than being padded.
            throw new SQLException("A date-time value has 4 or 8 bytes, not " + bytes.length + ".", "22007");
        }
        // Day and second counts roll into the larger fields on a pure Gregorian calendar.
        GregorianCalendar scratch = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        scratch.setGregorianChange(new java.util.Date(Long.MIN_VALUE));
        // clear drops the current time a new calendar holds, including the milliseconds that set
        // leaves alone.
        scratch.clear();
        // days + 1 because a count of 0 is January 1; e.g. days 31 with 0 seconds gives day 32,
        // which rolls to 1900-02-01.
        scratch.set(1900, Calendar.JANUARY, days + 1, 0, 0, seconds);
        return new DateTimeValue(scratch.get(Calendar.YEAR), scratch.get(Calendar.MONTH),
                scratch.get(Calendar.DAY_OF_MONTH), scratch.get(Calendar.HOUR_OF_DAY), scratch.get(Calendar.MINUTE),
                scratch.get(Calendar.SECOND), nanos, cal);
    }

    static DateTimeValue toDateTime(byte[] bytes) throws SQLException {
        // A null calendar keeps the decoded fields as they are in toTimestamp.
        return toTimestamp(null, bytes);
    }

    /** The day of the value, at midnight in the calendar's time zone. */
    static Date toDate(Calendar cal, byte[] bytes) throws SQLException {
        // Decoded without a calendar first, so only its year, month and day are reused below.
        DateTimeValue v = toDateTime(bytes);
        // With no calendar, a default-zone GregorianCalendar fixes which instant the midnight is.
        return new Date(new DateTimeValue(v.getYear(), v.getMonth(), v.getDay(), 0, 0, 0, 0,
                cal == null ? new GregorianCalendar() : cal).getMillis());
    }

    /** The time of day of the value, on 1970-01-01 in the calendar's time zone. */
    static Time toTime(Calendar cal, byte[] bytes) throws SQLException {
        DateTimeValue v = toDateTime(bytes);
        // Only the time of day is kept; nanos are set to 0 here.
        return new Time(new DateTimeValue(1970, Calendar.JANUARY, 1, v.getHour(), v.getMinute(), v.getSecond(), 0,
                cal == null ? new GregorianCalendar() : cal).getMillis());
    }
}
