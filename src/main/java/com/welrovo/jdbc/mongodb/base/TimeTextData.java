package com.welrovo.jdbc.mongodb.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;

public class TimeTextData extends BaseData {

    //---------------------------------------------------------------------
    // Members
    //---------------------------------------------------------------------

    private static String footprint = "$Revision$";

    private String text;
    private boolean wrapStreams = true;
    private boolean returnTimestamp = true;

    
    //---------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------

    /**
     * Class constructor.
     */
    public TimeTextData() {
        super();
        this.columnType = 208;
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
        // Type-specific fields are copied only when the copied value is not NULL. A NULL source
        // therefore skips the type check, keeps this object's old flag and clears its text.
        if (!isNull) {
            if (!(sourceData instanceof TimeTextData)) {
                throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");
            }
            TimeTextData textSource = (TimeTextData) sourceData;
            this.returnTimestamp = textSource.returnTimestamp;
            this.text = textSource.text;
        }
        else {
            this.text = null;
        }
        // dataType is forced back to 208 after copying, whatever the source carried.
        this.columnType = 208;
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

        //  Binding for a TEXT column
        String xVal = (String) pendingValues[0];

        // A null binding marks SQL NULL. Otherwise the binding must be a String, or the cast above
        // throws ClassCastException.
        if (xVal == null) {
            this.isNull = true;
            this.text = null;
        }
        else {
            this.isNull = false;
            this.text = xVal;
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
        // Only types accepted by isAllowedType may be set. The type is checked before any field
        // changes, so a rejected call leaves the object untouched.
        if (!isAllowedType(newType)) {
            throw new SQLException("It is a development-time error to specify this type to " +
                "'setNull' on this BaseData object.", "HY000");
        }
        this.isNull = true;
        this.columnType = newType;
        this.text = null;
        // Clearing bindings and the converted flag stops stale raw bindings from being rebound
        // over the new state.
        this.isdataChanged = false;
        this.pendingValues = null;
    }

    /**
     * Update this data to be an SQL NULL.
     */
    @Override
    public void clear() {
        this.isNull = true;
        this.text = null;
        this.isdataChanged = false;
        this.pendingValues = null;
    }

    /**
     * Set the data using a String value.
     * 
     * @param xStrVal
     *          The value as a <code>String</code>.
     * @param got_timestamp
     *          <code>true</code> if the value came from a getTimestamp call.
     * @param newType
     *          The type of BaseData to be after this method completes.
     */
    @Override
    public void setString(String xStrVal,
                        boolean got_timestamp,
                        int newType) throws SQLException {
        this.columnType = newType;
        this.isdataChanged = false;
        this.pendingValues = null;
        // returnTimestamp decides later whether getObject yields a DateTimeValue or a Time, and
        // whether timestamp getters keep the fraction.
        this.returnTimestamp = got_timestamp;
        if (xStrVal == null) {
            this.isNull = true;
            this.text = null;
        }
        else {
            this.isNull = false;
            this.text = xStrVal;
        }
    }

    /**
     * Set the data using a <code>String</code> object.
     * 
     * @param newType
     *          The type of BaseData to be after this method completes.
     * @param xObject
     *          The <code>String</code> value.
     */
    @Override
    public void setObject(int newType, Object xObject) throws SQLException {
        this.columnType = newType;
        this.isdataChanged = false;
        this.pendingValues = null;
        if (xObject == null) {
            this.isNull = true;
            this.text = null;
        }
        else {
            this.isNull = false;
            // A non-String object throws ClassCastException here, after dataType and bindings have
            // already been reset.
            this.text = (String) xObject;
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
        return this.toTimeValue(this.returnTimestamp);
    }

    /**
     * Get the data as a byte-array.  The internal string is
     * encoded as a byte-array.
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
            xRTnVal = this.encodeString(this.text, ioConverter, exceptions);
            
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
        // This returns the raw stored text without parsing, so it is null for SQL NULL and never
        // fails on malformed time text.
        return this.text;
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
            String xRtnVal = this.text;
            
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
    public Time getTime() throws SQLException {
        // Unlike getTimeChecked, there is no mapping of unexpected exceptions to 6024.
        if (this.isNull) {
            return null;
        }
        return (Time) this.toTimeValue(false);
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
    public Time getTime(int row_num, BaseExceptions exceptions) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            return (Time) this.toTimeValue(false);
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
    public Time getTime(int row_num, Calendar cal, BaseExceptions exceptions) throws SQLException {
        if (this.isNull) {
            return null;
        }
        try {
            // getTimeChecked handles NULL and error mapping. adjustTime then shifts the time for
            // the caller's calendar.
            Time ts = this.getTimeChecked(row_num, exceptions);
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
            DateTimeValue ts = (DateTimeValue) this.toTimeValue(true);
            // When the value was not stored from a getTimestamp call, a new DateTimeValue is built
            // with the fraction forced to 0 and no calendar. For example, 13:45:07.250 is returned
            // as 13:45:07.0.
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
            DateTimeValue ts = (DateTimeValue) this.toTimeValue(true);
            // As in getTimestamp, the fraction is cleared when returnTimestamp is false. Here the
            // caller's calendar is passed into the rebuilt value, and applyCalendar below runs on
            // both paths.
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
            // The calendar adjustment applies whether or not the value was rebuilt above.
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
            // String.getBytes() uses the platform default charset, not the ioConverter used by
            // getBytes(int, ...). The stream bytes can therefore differ from that method's result
            // for non-ASCII text.
            byte[] xRTnVal = this.text.getBytes();
            xValStream = new ByteArrayInputStream(xRTnVal);
            int length = xRTnVal.length;
            // The ByteArrayInputStream was just created, so the null test always passes. Wrapping
            // depends only on wrapStreams.
            if (xValStream != null && this.wrapStreams) {
                // A fresh ByteArrayInputStream is never a TrackedInputStream, so wrapping always
                // happens when wrapStreams is true.
                if (!(xValStream instanceof TrackedInputStream)) {
                    xValStream = new TrackedInputStream(xValStream, length, conn, exceptions);
                }
                // The read limit can only be set on the wrapper. An unwrapped stream ignores
                // maxLengthFromSetMaxRows and exposes all bytes. A value of -1 means no limit.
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
            // This is the same logic as getAsciiStream. track_stream does not affect the result;
            // wrapping depends only on wrapStreams.
            byte[] xRTnVal = this.text.getBytes();
            xValStream = new ByteArrayInputStream(xRTnVal);
            int length = xRTnVal.length;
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

    // --------------------------- Local functions ------------------------

    /**
     * Convert the text representation to the
     * internal Time representation.
     * 
     * @param construct_timestamp
     *          <code>true</code> if the Timestamp version is
     *          desired.
     * 
     * @return The java.sql.Time or DateTimeValue internal representation.
     */
    private Object toTimeValue(boolean construct_timestamp) throws SQLException {
        // The stored text holds only a time, so a fixed date is put in front to make a full
        // date-time that DateTimeValue.parse accepts. For example, "13:45:07" becomes "1970-01-01
        // 13:45:07". trim() only removes trailing whitespace from the stored text, because the
        // prefix starts with a digit.
        StringBuilder xText = new StringBuilder("1970-01-01 ");
        xText.append(this.text);
        // Any parse failure surfaces from here. Callers that catch it turn non-SQLExceptions into
        // error 6024; getObject and getTime pass it through unchanged.
        DateTimeValue ts = DateTimeValue.parse(xText.toString().trim());
        if (construct_timestamp) {
            return ts;
        }
        else {
            // The time-only result keeps only hours, minutes and seconds. The fixed date and any
            // fractional seconds from the parse are dropped. The deprecated Time(int, int, int)
            // constructor reads these fields in the JVM's default time zone.
            return new Time(ts.getHours(), ts.getMinutes(), ts.getSeconds());
        }
    }

}
