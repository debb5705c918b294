/*
 * Holds a nullable String for one column value and returns it as text, as encoded bytes, as a byte
 * stream, or parsed by DateTimeValue.parse into a date, time or timestamp. Setters, setNull,
 * clearValue and applyPendingValue each replace text and set isNull to match, and all but
 * applyPendingValue also clear isdataChanged and pendingValues. The getters that take a
 * BaseExceptions return null for a null value and turn any failure other than an SQLException into
 * the exception that factory builds for code 6024.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

public class StringValue extends BaseData {
    private static String footprint = "$Revision$";
    /**
     * The value, or null together with isNull.
     */
    private String text;
    /**
     * When false, getBinaryStream returns the plain ByteArrayInputStream with no tracking or read
     * limit.
     */
    private boolean streamable = true;
    private boolean flag = true;

    public StringValue() {
        this.columnType = 209;
    }

    @Override
    public void setStreamable(boolean isStreamable) {
        this.streamable = isStreamable;
    }

    @Override
    public void copyFrom(BaseData in) throws SQLException {
        super.copyFrom(in);
        if (!this.isNull) {
            if (!(in instanceof StringValue)) {
                throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");
            }
            StringValue other = (StringValue)in;
            // Sharing the reference is enough because a String cannot change; no copy is made as
            // in BinaryValue.copyFrom.
            this.text = other.text;
        }
        // columnType reverts to the constructor's type after the base copy.
        this.columnType = 209;
    }

    @Override
    protected void applyPendingValue() throws SQLException {
        // The first pending slot holds the new String or null.
        String newText = (String)this.pendingValues[0];
        if (newText == null) {
            this.isNull = true;
        } else {
            this.isNull = false;
        }
        this.text = newText;
    }

    @Override
    public void setNull(int type) throws SQLException {
        // An invalid type throws before any field changes.
        if (!this.isValidType(type)) {
            throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.", "HY000");
        }
        this.isNull = true;
        this.columnType = type;
        this.text = null;
        this.isdataChanged = false;
        this.pendingValues = null;
    }

    @Override
    public void clearValue() {
        this.isNull = true;
        this.text = null;
        this.isdataChanged = false;
        this.pendingValues = null;
    }

    @Override
    public void setString(String txt, boolean onServer, int type) throws SQLException {
        this.columnType = type;
        this.isdataChanged = false;
        this.pendingValues = null;
        this.flag = true;
        if (txt == null) {
            this.isNull = true;
            this.text = null;
        } else {
            this.isNull = false;
            // onServer does not affect what is stored.
            this.text = txt;
        }
    }

    @Override
    public void setObject(int type, Object value) throws SQLException {
        this.columnType = type;
        this.isdataChanged = false;
        this.pendingValues = null;
        if (value == null) {
            this.isNull = true;
            this.text = null;
        } else {
            this.isNull = false;
            // Any non-null value must be a String; another type throws ClassCastException.
            this.text = (String)value;
        }
    }

    @Override
    public Object getObject() throws SQLException {
        if (this.isNull) {
            return null;
        }
        return this.text;
    }

    @Override
    public byte[] getBytes(int maxLength, CharsetConverter conv, BaseExceptions bex) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            // Encoding goes through the base encodeString with conv, and the cap below counts
            // encoded bytes, not characters.
            byte[] retBytes = this.encodeString(this.text, conv, bex);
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
        // Returns the stored reference, which is null after setNull, clearValue or a null set.
        return this.text;
    }

    @Override
    public String getString(int maxLength, BaseExceptions bex) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            String retString = this.text;
            // Counts UTF-16 chars; e.g. "abcdef" with maxLength 3 gives "abc", and -1 keeps it
            // whole.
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
        // Parsed from the text as it is, without the trim that getDateTime applies.
        DateTimeValue mdb_dateTime = DateTimeValue.parse(this.text);
        // The deprecated java.sql.Date constructor takes the year counted from 1900 and places
        // midnight in the default zone.
        return new Date(mdb_dateTime.getYearSince1900(), mdb_dateTime.getMonth(), mdb_dateTime.getDayOfMonth());
    }

    @Override
    public Date getDate(int targetSqlType, BaseExceptions bex) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            DateTimeValue mdb_dateTime = DateTimeValue.parse(this.text);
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
            // Goes through the base class's getDateChecked and then convertDate with cal.
            return this.convertDate(this.getDateChecked(targetSqlType, bex), cal, false);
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
        DateTimeValue mdb_dateTime = DateTimeValue.parse(this.text);
        // The deprecated java.sql.Time constructor puts the time on 1970-01-01 in the default
        // zone, and fractional seconds are dropped.
        return new Time(mdb_dateTime.getHourOfDay(), mdb_dateTime.getMinuteOfHour(), mdb_dateTime.getSecondOfMinute());
    }

    @Override
    public Time getTime(int targetSqlType, BaseExceptions bex) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            DateTimeValue mdb_dateTime = DateTimeValue.parse(this.text);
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
            // Goes through getTimeChecked and then convertTime with cal.
            return this.convertTime(this.getTimeChecked(targetSqlType, bex), cal, false);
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
        // Leading and trailing whitespace is trimmed before parsing.
        return DateTimeValue.parse(this.text.trim());
    }

    @Override
    public DateTimeValue getDateTime(int targetSqlType, BaseExceptions bex) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            return DateTimeValue.parse(this.text.trim());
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
            // The parsed value is paired with cal through DateTimeValue.withCalendar.
            return DateTimeValue.withCalendar(DateTimeValue.parse(this.text.trim()), cal);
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
            // String.getBytes() uses the platform default charset, not the CharsetConverter used
            // by getBytes(int, ...).
            byte[] bytes = this.text.getBytes();
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            // The length is in bytes, which can exceed the char count; e.g. "é" is 2 bytes under
            // UTF-8.
            int dataLen = bytes.length;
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
    public InputStream getBinaryStream(int maxLength, BaseConnection conn, BaseExceptions bex, boolean asChar) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            byte[] bytes = this.text.getBytes();
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            int dataLen = bytes.length;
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
}
