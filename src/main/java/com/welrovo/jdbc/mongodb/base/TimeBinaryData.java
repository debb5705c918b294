package com.welrovo.jdbc.mongodb.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;

public class TimeBinaryData extends BaseData {

    //---------------------------------------------------------------------
    // Members
    //---------------------------------------------------------------------

    private static String footprint = "$Revision$";

    private byte[] bytes;
    private boolean wrapStreams = true;
    private int scale;
    private boolean returnTimestamp = true;
    private int length;

    //---------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------

    /**
     * Class constructor.
     */
    public TimeBinaryData() {
        super();
        this.columnType = 113;
    }

    /**
     * Controls whether streams returned are wrapped or
     * left as-is.
     * 
     * @param wrapStreams
     *          <code>true</code> to wrap streams, <code>false</code> otherwise.
     */
    @Override
    public void setWrapStreams(boolean wrapStreams) {
        this.wrapStreams = wrapStreams;
    }

    //---------------------------------------------------------------------
    //  Public methods
    //---------------------------------------------------------------------

    /**
     * Populates this data object from another.
     * 
     * @param sourceData
     *          The data object to copy as a <code>BaseData</code>.
     * 
     * @throws SQLException
     *           If either data object is invalid.
     */
    @Override
    public void copyFrom(BaseData sourceData) throws SQLException {
        super.copyFrom(sourceData);
        if (!isNull) {
            if (!(sourceData instanceof TimeBinaryData)) {
                throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");
            }
            TimeBinaryData binSource = (TimeBinaryData) sourceData;
            this.returnTimestamp = binSource.returnTimestamp;
            this.length = binSource.length;
            this.scale = binSource.scale;
            // As in copy(), the array is shared, not duplicated.
            this.bytes = binSource.bytes;
        }
        // dataType is forced back to 113 after copying, whatever the source carried.
        this.columnType = 113;
    }

    /**
     * Convert the raw data bindings into the internal
     * representation.
     * 
     * @throws SQLException
     *           If the data is invalid.
     */
    @Override
    protected void applyPendingValue() throws SQLException {

        //  Binding for a BINARY column
        byte[] xVal = (byte[]) pendingValues[0];

        if (xVal == null) {
            this.isNull = true;
            this.bytes = null;
        }
        else {
            this.isNull = false;
            this.bytes = xVal;
            this.length = xVal.length;
        }
    }

    /**
     * Update this data to be an SQL NULL.
     * 
     * @param newType
     *          Which type of BaseData we need to be after this NULL is
     *          encoded.
     * 
     * @throws SQLException
     *           If the data is invalid,
     */
    @Override
    public void setNull(int newType) throws SQLException {
        if (!isAllowedType(newType)) {
            throw new SQLException("It is a development-time error to specify this type to " +
                "'setNull' on this BaseData object.", "HY000");
        }
        this.isNull = true;
        this.columnType = newType;
        this.bytes = null;
        this.isdataChanged = false;
        this.pendingValues = null;
    }

    /**
     * Update this data to be an SQL NULL.
     */
    @Override
    public void clear() {
        this.isNull = true;
        this.bytes = null;
        this.isdataChanged = false;
        this.pendingValues = null;
    }

    /**
     * Set the data using an array of bytes.
     * 
     * @param in_bytes
     *        Raw data as <code>byte[]</code>.
     * @param len
     *        The length of the data stored in in_bytes.
     * @param dec
     *        Number of digits after the decimal point.
     * @param got_timestamp
     *          <code>true</code> if the value came from a getTimestamp call.
     * @param newType
     *          The type of BaseData to be after this method completes.
     */
    @Override
    public void setBytes(byte[] in_bytes, int len, int dec, boolean got_timestamp, int newType) {
        this.columnType = newType;
        this.scale = dec;
        this.isdataChanged = false;
        this.pendingValues = null;
        this.returnTimestamp = got_timestamp;
        if (in_bytes == null) {
            this.isNull = true;
            this.bytes = null;
            // For NULL, length is reset to 0 while scale and returnTimestamp still take the passed
            // values.
            this.length = 0;
        }
        else {
            this.isNull = false;
            this.bytes = in_bytes;
            // len is trusted as the count of valid bytes in in_bytes, and decodeTime and
            // writeObject rely on it. For example, len 4 with a 10-byte array uses bytes 0 to 3.
            this.length = len;
        }
    }

    /**
     * Set the data using a <code>byte[]</code> object.
     * 
     * @param newType
     *          The type of BaseData to be after this method completes.
     * @param xObject
     *          The <code>byte[]</code> value.
     */
    @Override
    public void setObject(int newType, Object xObject) throws SQLException {
        this.columnType = newType;
        this.isdataChanged = false;
        this.pendingValues = null;
        if (xObject == null) {
            this.isNull = true;
            this.bytes = null;
        }
        else {
            this.isNull = false;
            // setObject takes length from the array but does not update scale, so decoding uses
            // the scale left from earlier calls. A non-byte[] object throws ClassCastException.
            this.bytes = (byte[]) xObject;
            this.length = this.bytes.length;
        }
    }

    /**
     * Get the data as a JDBC <code>Object</code>.
     * 
     * @return The decoded time value, or <code>null</code>.
     * 
     * @throws SQLException
     *           If the data is invalid.
     */
    @Override
    public Object getObject() throws SQLException {
        if (this.isNull) {
            return null;
        }
        return this.decodeTime(this.returnTimestamp);
    }

    /**
     * Get the data as a byte-array.  The internal byte array
     * is returned in its original form.
     * 
     * @return The encoded data as <code>byte[]</code>.
     * 
     * @exception SQLException
     *              If the data is invalid.
     */
    @Override
    public byte[] getBytes() throws SQLException {
        // This returns the whole internal array, including any bytes past length; a NULL read or
        // set leaves it null.
        return this.bytes;
    }
    
    /**
     * Get the data as a byte-array, truncated if it exceeds
     * the specified limit.
     * 
     * @param maxLengthFromSetMaxRows
     *          The value set by {@link java.sql.Statement#setMaxFieldSize}.
     * @return The encoded data as <code>byte[]</code>.
     * 
     * @exception SQLException
     *              If the data is invalid.
     */
    @Override
    public byte[] getBytes(int maxLengthFromSetMaxRows,
                           CharsetConverter ioConverter,
                           BaseExceptions exceptions)
                           throws SQLException {
        if (this.isNull) {
            return null;
        }
        byte[] xRTnVal = null;
        try {
            xRTnVal = this.bytes;
            
            //  Only the first length bytes are the value
            if (xRTnVal.length > this.length) {
                byte[] xTrimmedVal = new byte[this.length];
                System.arraycopy(xRTnVal, 0, xTrimmedVal, 0, this.length);
                xRTnVal = xTrimmedVal;
            }
            
            //  Check for field length
            if (maxLengthFromSetMaxRows != -1 && xRTnVal.length > maxLengthFromSetMaxRows) {
                byte[] xTrimmedVal = new byte[maxLengthFromSetMaxRows];
                System.arraycopy(xRTnVal, 0, xTrimmedVal, 0, maxLengthFromSetMaxRows);
                xRTnVal = xTrimmedVal;
            }
        }
        catch (Exception objEx) {
            if (objEx instanceof SQLException) {
                throw (SQLException) objEx;
            }
            else {
                throw exceptions.createException(6024);
            }
        }
        return xRTnVal;
    }    

    /**
     * Get the value as a <code>String</code> object.
     * 
     * @return The <code>String</code>.
     * 
     * @exception SQLException
     *              If the data is invalid.
     */
    @Override
    public String getString() throws SQLException {
        // There is no NULL check, so decoding runs even when isNull is true. The format follows
        // returnTimestamp: a full DateTimeValue string or a Time string.
        if (this.returnTimestamp) {
            return ((DateTimeValue) this.decodeTime(true)).toString();
        } else {
            return ((java.sql.Time) this.decodeTime(false)).toString();
        }
    }

    /**
     * Get the value as a truncated <code>String</code> object,
     * if the data exceeds a max length.
     * 
     * @param maxLengthFromSetMaxRows
     *              The limit, typically from {@link java.sql.Statement#setMaxFieldSize}.
     * @param exceptions
     *              Local JDBC class for raising SQLExceptions.
     * 
     * @return The <code>String</code>.
     * 
     * @exception SQLException
     *              If the data is invalid.
     */   
    @Override
    public String getString(int                maxLengthFromSetMaxRows,
                                     BaseExceptions   exceptions)
                                        throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {   
            String xRtnVal = null;
            if (this.returnTimestamp) {
                xRtnVal = ((DateTimeValue) this.decodeTime(true)).toString();
            } else {
                xRtnVal = ((java.sql.Time) this.decodeTime(false)).toString();
            }
            
            //  Check for field length
            if (maxLengthFromSetMaxRows != -1 && 
                xRtnVal.length() > maxLengthFromSetMaxRows) {
                xRtnVal = xRtnVal.substring(0, maxLengthFromSetMaxRows);
            }
            
            return xRtnVal;
        }
        catch (Exception objEx) {
            if (objEx instanceof SQLException) {
                throw (SQLException) objEx;
            }
            else {
                throw exceptions.createException(6024);
            }
        }        
    }

    /**
     * Get the value as a <code>Time</code> object.
     * 
     * @return The <code>Time</code>.
     * 
     * @exception SQLException
     *              If the data is invalid.
     */
    @Override
    public java.sql.Time getTime() throws SQLException {
        return (java.sql.Time) this.decodeTime(false);
    }

    /**
     * Get the value as a <code>Time</code> object,
     * checked for data integrity.
     * 
     * @param row_num
     *          The row number of the result set.
     * @param exceptions
     *          Class for producing local exceptions.
     * 
     * @return The <code>Time</code>.
     * 
     * @exception SQLException
     *              If the data is invalid.
     */
    @Override
    public java.sql.Time getTime(int row_num, BaseExceptions exceptions) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            return (java.sql.Time) this.decodeTime(false);
        }
        catch (Exception objEx) {
            if (objEx instanceof SQLException) {
                throw (SQLException) objEx;
            }
            else {
                throw exceptions.createException(6024);
            }
        }
    }

    /**
     * Get the value as a <code>Time</code> object using the
     * specified calendar.
     * 
     * @param row_num
     *          The row number of the result set.
     * @param cal
     *          The calendar to use.
     * @param exceptions
     *          Class for producing local exceptions.
     * 
     * @return The <code>Time</code>.
     * 
     * @exception SQLException
     *              If the data is invalid.
     */
    @Override
    public java.sql.Time getTime(int row_num, Calendar cal, BaseExceptions exceptions) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            java.sql.Time ts = this.getTimeChecked(row_num, exceptions);
            ts = adjustTime(ts, cal, false);
            return ts;
        }
        catch (Exception objEx) {
            if (objEx instanceof SQLException) {
                throw (SQLException) objEx;
            }
            else {
                throw exceptions.createException(6024);
            }
        }
    }

    /**
     * Get the value as a <code>Timestamp</code> object.
     * 
     * @param row_num
     *          The row number of the result set.
     * @param exceptions
     *          Class for producing local exceptions.
     * 
     * @return The <code>Timestamp</code>.
     * 
     * @exception SQLException
     *              If the data is invalid.
     */
    @Override
    public DateTimeValue getDateTime(int row_num, BaseExceptions exceptions) throws SQLException {
        if (this.isNull) {
            return null;
        }        
        try {
            DateTimeValue ts = (DateTimeValue) this.decodeTime(true);
            // Without the timestamp flag, the fraction is cleared and the calendar is left null.
            if (!this.returnTimestamp) {
                ts = new DateTimeValue(
                    ts.getYear(),
                    ts.getMonth(),
                    ts.getDay(),
                    ts.getHours(),
                    ts.getMinutes(),
                    ts.getSeconds(),
                    0,
                    null);
            }
            return ts;
        }
        catch (Exception objEx) {
            if (objEx instanceof SQLException) {
                throw (SQLException) objEx;
            }
            else {
                throw exceptions.createException(6024);
            }
        }
    }

    /**
     * Get the value as a <code>Timestamp</code> object using the
     * specified calendar.
     * 
     * @param row_num
     *          The row number of the result set.
     * @param cal
     *          The calendar to use.
     * @param exceptions
     *          Class for producing local exceptions.
     * 
     * @return The <code>Timestamp</code>.
     * 
     * @exception SQLException
     *              If the data is invalid.
     */
    @Override
    public DateTimeValue getDateTime(int row_num, Calendar cal, BaseExceptions exceptions) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            DateTimeValue ts = (DateTimeValue) this.decodeTime(true);
            // Here the fraction is cleared and the caller's calendar is attached; applyCalendar
            // then runs on both paths.
            if (!this.returnTimestamp) {
                ts = new DateTimeValue(
                    ts.getYear(),
                    ts.getMonth(),
                    ts.getDay(),
                    ts.getHours(),
                    ts.getMinutes(),
                    ts.getSeconds(),
                    0,
                    cal);
            }
            return DateTimeValue.applyCalendar(ts, cal);
        }
        catch (Exception objEx) {
            if (objEx instanceof SQLException) {
                throw (SQLException) objEx;
            }
            else {
                throw exceptions.createException(6024);
            }
        }
    }

    /**
     * Get the data as an ASCII stream.
     * 
     * @param maxLengthFromSetMaxRows
     *          The value set by {@link java.sql.Statement#setMaxFieldSize}.
     * @param conn
     *          The associated connection.
     * @param exceptions
     *          The data class for raising local <code>SQLExceptions</code>.
     * 
     * @return An <code>InputStream</code> object.
     * 
     * @throws SQLException
     *           If the data is invalid.
     */
    @Override
    public InputStream getAsciiStream(int maxLengthFromSetMaxRows,
                                      BaseConnection conn,
                                      BaseExceptions exceptions)
                                         throws SQLException {
        if (this.isNull) {
            return null;
        }
        InputStream xValStream = null;
        try {
            // The stream exposes only the first length bytes of the array.
            xValStream = new ByteArrayInputStream(this.bytes, 0, this.length);
            int length = Math.min(this.length, this.bytes.length);
            // The fresh stream is never null and never tracked, so it is wrapped exactly when
            // wrapStreams is true.
            if (xValStream != null && this.wrapStreams) {
                if (!(xValStream instanceof TrackedInputStream)) {
                    xValStream = new TrackedInputStream(xValStream, length, conn, exceptions);
                }
                // The read limit only takes effect on the wrapper. -1 leaves the stream unbounded.
                if (maxLengthFromSetMaxRows != -1) {
                    ((TrackedInputStream) xValStream).readLimit = maxLengthFromSetMaxRows;
                }
            }
        }
        catch (Exception objEx) {
            if (objEx instanceof SQLException) {
                throw (SQLException) objEx;
            }
            else {
                throw exceptions.createException(6024);
            }
        }
        return xValStream;
    }

    /**
     * Get an ASCII stream from the data, optionally
     * wrapping the stream.
     * 
     * @param maxLengthFromSetMaxRows
     *          The maximum data limit.
     * @param conn
     *          The database connection.
     * @param exceptions
     *          Exception factory class for the connection type.
     * @param track_stream
     *          Tracking flag; not used by this type.
     * 
     * @return An <code>InputStream</code> object, possibly a
     *          TrackedInputStream.
     */
    @Override
    public InputStream getAsciiStream(int maxLengthFromSetMaxRows,
                                             BaseConnection conn,
                                             BaseExceptions exceptions,
                                             boolean track_stream)
                                                throws SQLException {
        if (this.isNull) {
            return null;
        }
        InputStream xValStream = null;
        try {
            // This is the same logic as getAsciiStream; track_stream does not change the result.
            xValStream = new ByteArrayInputStream(this.bytes, 0, this.length);
            int length = Math.min(this.length, this.bytes.length);
            if (xValStream != null && this.wrapStreams) {
                if (!(xValStream instanceof TrackedInputStream)) {
                    xValStream = new TrackedInputStream(xValStream, length, conn, exceptions);
                }
                if (maxLengthFromSetMaxRows != -1) {
                    ((TrackedInputStream) xValStream).readLimit = maxLengthFromSetMaxRows;
                }
            }
        }
        catch (Exception objEx) {
            if (objEx instanceof SQLException) {
                throw (SQLException) objEx;
            }
            else {
                throw exceptions.createException(6024);
            }
        }
        return xValStream;
    }

    /**
     * Returns the length of this data.
     * 
     * @return Length as an <code>int</code>.
     */
    @Override
    public int getLength() {
        return this.length;
    }

    /**
     * Sets the length of this data.
     * 
     * @param newLength
     *          Length to set, as an <code>int</code>.
     */
    @Override
    public void setLength(int newLength) {
        // setLength changes how many bytes decodeTime and writeObject use, without checking it
        // against the array size.
        this.length = newLength;
    }

    /**
     * Get the number of digits after the decimal point.
     * 
     * @return The number of digits as <code>int</code>.
     */
    @Override
    public int getScale() {
        return this.scale;
    }

    /**
     * Sets the number of digits after the decimal point.
     * 
     * @param newScale
     *            The value to set, as an <code>int</code>.
     */
    @Override
    public void setScale(int newScale) {
        this.scale = newScale;
    }

    /**
     * Get the associated timestamp flag.
     * 
     * @return <code>true</code> if a timestamp() was used.
     */
    @Override
    public boolean getReturnTimestamp() {
        return this.returnTimestamp;
    }

    /**
     * Sets the associated timestamp flag.
     * 
     * @param newFlag
     *          <code>true</code> if a timestamp() was used.
     */
    @Override
    public void setReturnTimestamp(boolean newFlag) {
        this.returnTimestamp = newFlag;
    }

    /**
     * Writes this data object to an output stream.
     * 
     * @param xDataWriter
     *          Serialized data stream object.
     * 
     * @throws SQLException
     *           If the data is invalid.
     */
    @Override
    public void writeTo(DataWriter xDataWriter) throws SQLException {
        if (this.isNull) {
            //  Null value, just declare a -1 length.
            xDataWriter.writeInt(-1);
        }
        else {            
            // Serialized layout: int length, then length bytes, then int scale, then boolean
            // returnTimestamp. NULL is a single int -1. readObject must read fields in exactly
            // this order.
            xDataWriter.writeInt(this.length);
            xDataWriter.writeBytes(this.bytes, 0, this.length);
            xDataWriter.writeInt(this.scale);
            xDataWriter.writeBoolean(this.returnTimestamp);
        }
    }

    /**
     * Reads the object data from an input stream.
     * 
     * @param xDataReader
     *          The source data to be read.
     * 
     * @throws SQLException
     *           If the data is invalid.
     */
    @Override
    public void readFrom(DataReader xDataReader) throws SQLException {
        
        //  Read the length
        int headerBytes = xDataReader.readInt();
        
        if (headerBytes == -1) {
            // On NULL the bytes are dropped; length, scale and returnTimestamp keep their previous
            // values.
            this.isNull = true;
            this.bytes = null;
        }
        else {
            //  Set up an internal byte array
            this.bytes = new byte[headerBytes];
            this.length = headerBytes;
            
            //  Read the raw data        
            xDataReader.readBytes(this.bytes, 0, this.length);
            
            //  Read verbatim values
            this.scale = xDataReader.readInt();
            this.returnTimestamp = xDataReader.readBoolean();
            this.isNull = false;
        }
        // The bindings are dropped on both paths so that the value just read is not overwritten by
        // a later bind.
        this.isdataChanged = false;
        this.pendingValues = null;
    }

    /**
     * Creates a new <code>BaseData</code> object and
     * copies this object's data into the new object.
     * 
     * @return The new data object.
     * 
     * @throws SQLException
     *          If this data object or the new object is invalid.
     */
    @Override
    public BaseData copy() throws SQLException {
        TimeBinaryData newTimeBinaryVal = new TimeBinaryData();
        newTimeBinaryVal.returnTimestamp = this.returnTimestamp;
        newTimeBinaryVal.scale = this.scale;
        // For a NULL source, the copy keeps the constructor defaults for bytes and length. It
        // still takes returnTimestamp and scale from this object.
        if (!this.isNull) {
            // The copy shares the same byte array as this object, so writing into the array
            // through either object affects both.
            newTimeBinaryVal.bytes = this.bytes;
            newTimeBinaryVal.length = this.length;
            newTimeBinaryVal.isNull = false;
        }
        return newTimeBinaryVal;
    }

    // --------------------------- Local functions ------------------------

    /**
     * Convert the byte-array representation to the
     * actual object representation - either Time or
     * Timestamp.
     * 
     * @param construct_timestamp
     *          <code>true</code> if the Timestamp version is
     *          desired.
     * 
     * @return The java.sql.Time or DateTimeValue internal representation.
     */
    private Object decodeTime(boolean construct_timestamp) {

        //  Decode values
        int[] xDecodedParts = new int[3];
        // Parts are decoded from the first length bytes using scale. Only parts 1 and 2 are used
        // below.
        decodeTimeParts(0,
            this.length,
            xDecodedParts,
            this.scale,
            this.bytes);

        //  Build value
        DateTimeValue ts = new DateTimeValue(
            1970,
            0,
            1,
            0,
            0,
            xDecodedParts[1],
            xDecodedParts[2],
            null);

        //  Return value
        if (construct_timestamp) {
            return ts;
        }
        else {
            // The time-only result keeps hours, minutes and seconds and drops the fraction.
            return new java.sql.Time(
                ts.getHours(),
                ts.getMinutes(),
                ts.getSeconds());
        }
    }
}
