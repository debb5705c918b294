/*
 * Holds a date as a byte array whose first length bytes are valid, with a nanos count and a flag
 * that travel with it through setBytes, copy, writeTo and readFrom. Date reads go through
 * toDateValue, which has decodeDateBytes turn the valid bytes into a day number and rolls that
 * number forward from January 1 of year 1 on the shared CalendarHolder calendar under its lock.
 * getBytes(int, ...) and getBinaryStream expose only the valid prefix, while copyFrom and copy
 * share the array with the source rather than cloning it. The serialized form is length, bytes,
 * nanos and flag, in that order, or just -1 for null.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class PackedDateTime extends BaseData {
    private static String footprint = "$Revision$";
    /**
     * Backing array; it may be longer than length and may be shared with another PackedDateTime
     * after copyFrom or copy.
     */
    private byte[] bytes;
    /**
     * Carried and serialized beside the bytes; toDateValue does not read it.
     */
    private int nanos = 0;
    private boolean flag = false;
    /**
     * Count of valid leading bytes in bytes; set to 0 when applyPendingValue or setBytes receives
     * null.
     */
    private int length = 0;
    private boolean streamable = true;

    public PackedDateTime() {
        this.columnType = 112;
    }

    @Override
    public void setStreamable(boolean isStreamable) {
        this.streamable = isStreamable;
    }

    @Override
    public void copyFrom(BaseData in) throws SQLException {
        super.copyFrom(in);
        if (!this.isNull) {
            if (!(in instanceof PackedDateTime)) {
                throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");
            }
            PackedDateTime other = (PackedDateTime)in;
            this.flag = other.flag;
            this.length = other.length;
            this.nanos = other.nanos;
            // The array reference is shared with the source; unlike BinaryValue, no clone is made.
            this.bytes = other.bytes;
        }
        // columnType reverts to the constructor's type after the base copy.
        this.columnType = 112;
    }

    @Override
    protected void applyPendingValue() throws SQLException {
        byte[] newBytes = (byte[])this.pendingValues[0];
        if (newBytes == null) {
            this.isNull = true;
        } else {
            this.isNull = false;
        }
        this.bytes = newBytes;
        // length follows the whole new array, so a pending value is always read in full.
        this.length = newBytes == null ? 0 : newBytes.length;
    }

    @Override
    public void setNull(int type) throws SQLException {
        if (!this.isValidType(type)) {
            throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.", "HY000");
        }
        // Only the value is dropped; length, nanos and flag keep their old contents under isNull.
        this.isNull = true;
        this.columnType = type;
        this.bytes = null;
        this.isdataChanged = false;
        this.pendingValues = null;
    }

    @Override
    public void clearValue() {
        // Same as setNull apart from leaving columnType unchanged and skipping the type check.
        this.isNull = true;
        this.bytes = null;
        this.isdataChanged = false;
        this.pendingValues = null;
    }

    @Override
    public void setBytes(byte[] newBytes, int validLength, int newNanos, boolean newFlag, int type) {
        this.columnType = type;
        // nanos and flag are stored even for a null value, so copy carries them even then.
        this.nanos = newNanos;
        this.isdataChanged = false;
        this.pendingValues = null;
        this.flag = newFlag;
        if (newBytes == null) {
            this.isNull = true;
            this.bytes = null;
            this.length = 0;
        } else {
            this.isNull = false;
            this.bytes = newBytes;
            // validLength may be less than the array length; e.g. a 16-byte buffer with
            // validLength 3 is read and written as 3 bytes.
            this.length = validLength;
        }
    }

    @Override
    public void setObject(int type, Object value) throws SQLException {
        this.columnType = type;
        this.isdataChanged = false;
        this.pendingValues = null;
        // length is taken from the array, so a value set here is read whole.
        if (value == null) {
            this.isNull = true;
            // length keeps its previous value, hidden by isNull.
            this.bytes = null;
        } else {
            this.isNull = false;
            this.bytes = (byte[])value;
            this.length = this.bytes.length;
        }
    }

    @Override
    public Object getObject() throws SQLException {
        if (this.isNull) {
            return null;
        }
        // The object form is a java.sql.Date, not the raw bytes.
        return this.toDateValue(false);
    }

    @Override
    public byte[] getBytes() throws SQLException {
        // The whole backing array is returned, without the null check or the trim to length that
        // the overload below applies.
        return this.bytes;
    }

    @Override
    public byte[] getBytes(int maxLength, CharsetConverter conv, BaseExceptions bex) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            byte[] retBytes = this.bytes;
            // Only the first length bytes are the value.
            if (retBytes.length > this.length) {
                byte[] tmpBytes = new byte[this.length];
                System.arraycopy(retBytes, 0, tmpBytes, 0, this.length);
                retBytes = tmpBytes;
            }
            // Trimming to length comes first, then the cap; e.g. a 10-byte array with length 4 and
            // maxLength 2 yields 2 bytes, and -1 means no cap.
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
        // The text is java.sql.Date's toString of the decoded day.
        return this.toDateValue(false).toString();
    }

    @Override
    public String getString(int maxLength, BaseExceptions bex) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            String retString = this.toDateValue(false).toString();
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
        // toDateValue(false) returns a java.sql.Date, so the cast holds.
        return (Date)this.toDateValue(false);
    }

    @Override
    public Date getDate(int targetSqlType, BaseExceptions bex) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            return (Date)this.toDateValue(false);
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
    public DateTimeValue getDateTime() throws SQLException {
        // The timestamp form of the same day, at midnight and with no calendar.
        return (DateTimeValue)this.toDateValue(true);
    }

    @Override
    public DateTimeValue getDateTime(int targetSqlType, BaseExceptions bex) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            return (DateTimeValue)this.toDateValue(true);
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
            // The day is built as a Date, shifted by convertDate for cal, then wrapped through the
            // shared factory so that its checked timestamp conversion gives the result.
            Date fromDate = (Date)this.toDateValue(false);
            Date toDate = this.convertDate(fromDate, cal, false);
            return CalendarHolder.factory.create(11, DefaultTypeDescriptor.DEFAULT, toDate).getTimestampChecked(targetSqlType, bex);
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
            // The stream covers only the first length bytes, and ByteArrayInputStream clamps that
            // count to the array size.
            ByteArrayInputStream bais = new ByteArrayInputStream(this.bytes, 0, this.length);
            // Matches the stream's byte count; e.g. length 6 on a 4-byte array gives 4.
            int dataLen = Math.min(this.length, this.bytes.length);
            InputStream retStream = bais;
            if (retStream != null && this.streamable) {
                if (!(retStream instanceof TrackedInputStream)) {
                    retStream = new TrackedInputStream(retStream, dataLen, conn, bex);
                }
                // readLimit is set only on a tracked stream; with -1 the whole value stays
                // readable.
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
            ByteArrayInputStream bais = new ByteArrayInputStream(this.bytes, 0, this.length);
            int dataLen = Math.min(this.length, this.bytes.length);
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
    public int getLength() {
        return this.length;
    }

    @Override
    public void setLength(int length) {
        // Changes how many bytes getBytes(int, ...), getBinaryStream and writeTo treat as the
        // value, without touching the array.
        this.length = length;
    }

    @Override
    public int getNanos() {
        return this.nanos;
    }

    @Override
    public void setNanos(int nanos) {
        this.nanos = nanos;
    }

    @Override
    public boolean isFlag() {
        return this.flag;
    }

    @Override
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public void writeTo(DataWriter dataOut) throws SQLException {
        if (this.isNull) {
            dataOut.writeInt(-1);
        } else {
            // The count written is length, not the array size, so bytes past length are not sent.
            dataOut.writeInt(this.length);
            dataOut.writeBytes(this.bytes, 0, this.length);
            // nanos and flag follow the bytes only for a non-null value, and readFrom reads them
            // back in this same order.
            dataOut.writeInt(this.nanos);
            dataOut.writeBoolean(this.flag);
        }
    }

    @Override
    public void readFrom(DataReader dataIn) throws SQLException {
        int dataLen = dataIn.readInt();
        // On -1 the old bytes are dropped; length, nanos and flag stay in place, but isNull hides
        // them.
        if (dataLen == -1) {
            this.isNull = true;
            this.bytes = null;
        } else {
            // A new array of exactly dataLen bytes is allocated for each value, so an array shared
            // with a copy is left as it was; length records the real size.
            this.bytes = new byte[dataLen];
            this.length = dataLen;
            dataIn.readBytes(this.bytes, 0, dataLen);
            this.nanos = dataIn.readInt();
            this.flag = dataIn.readBoolean();
            this.isNull = false;
        }
        this.isdataChanged = false;
        this.pendingValues = null;
    }

    @Override
    public BaseData copy() throws SQLException {
        PackedDateTime copy = new PackedDateTime();
        // flag and nanos are copied even for a null value, while columnType stays the
        // constructor's.
        copy.flag = this.flag;
        copy.nanos = this.nanos;
        if (!this.isNull) {
            // The copy shares this array, so writes to it show in both objects.
            copy.bytes = this.bytes;
            copy.length = this.length;
            copy.isNull = false;
        }
        return copy;
    }

    // Builds the value from the decoded day number, counted from January of year 1 on a pure Gregorian calendar.
    private Object toDateValue(boolean get_timestamp) {
        // Room for the decoded fields; only data[0], the day number, is used below.
        int[] data = new int[3];
        this.decodeDateBytes(0, this.length, data, this.bytes);
        // The calendar is shared static state, so the change date, the set and the gets must all
        // happen under one lock.
        synchronized (CalendarHolder.calendar) {
            ((GregorianCalendar)CalendarHolder.calendar).setGregorianChange(new java.util.Date(Long.MIN_VALUE));
            // Year 1, month 0, day data[0]; the lenient calendar rolls any overflow, e.g. day 32
            // gives February 1 of year 1.
            CalendarHolder.calendar.set(1, 0, data[0]);
            if (get_timestamp) {
                // The time fields are 0 and no calendar is given, so the timestamp is midnight as
                // stored.
                return new DateTimeValue(CalendarHolder.calendar.get(1), CalendarHolder.calendar.get(2), CalendarHolder.calendar.get(5), 0, 0, 0, 0, null);
            }
            // Subtracting 1900 suits the deprecated Date constructor, which adds it back and
            // places midnight in the default zone.
            return new Date(CalendarHolder.calendar.get(1) - 1900, CalendarHolder.calendar.get(2), CalendarHolder.calendar.get(5));
        }
    }
}
