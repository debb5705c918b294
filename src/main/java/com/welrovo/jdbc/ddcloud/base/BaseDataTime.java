/*
 * Keeps a time of day as encoded bytes and leaves decoding to the subclass's getDateValue. Time
 * and Timestamp requests both pass through it with the caller's calendar. A request for a Date
 * raises error 6024, and copy gives the copy its own byte array.
 */
package com.welrovo.jdbc.ddcloud.base;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A time of day kept in its encoded bytes; the subclass decodes them.
 */
public abstract class BaseDataTime extends BaseDataValue
{
    public byte[] byteData;
    public int length;
    protected final int scale;
    protected final boolean withZone;

    protected BaseDataTime(BaseConnection connection, int type, int scale, int size, boolean withZone)
    {
        super(connection, type);
        this.scale = scale;
        this.byteData = new byte[size];
        this.withZone = withZone;
    }

    protected abstract DateValue getDateValue(Calendar calendar);

    protected Time getTime(Calendar calendar)
    {
        return getDateValue(calendar).toTime();
    }

    public Time getTime()
    {
        // getObject comes through here and passes no calendar to the decoder.
        return isNull ? null : getTime((Calendar) null);
    }

    @Override
    public Object getObject()
    {
        return getTime();
    }

    @Override
    public Time getTime(Calendar calendar, BaseExceptions exceptions) throws SQLException
    {
        return isNull ? null : getTime(calendar);
    }

    @Override
    public java.sql.Date getDate(Calendar calendar, BaseExceptions exceptions) throws SQLException
    {
        // A time of day has no date part, so this request ends in the conversion error.
        throw conversionError(exceptions);
    }

    @Override
    public Timestamp getTimestamp(Calendar calendar, BaseExceptions exceptions) throws SQLException
    {
        return isNull ? null : getDateValue(calendar).toTimestamp();
    }

    @Override
    public BaseDataValue copy() throws SQLException
    {
        BaseDataTime copy = (BaseDataTime) super.copy();
        // Without a fresh array the copy would share bytes with this value, and reading a new
        // value into one would change the other.
        copy.byteData = byteData.clone();
        return copy;
    }
}
