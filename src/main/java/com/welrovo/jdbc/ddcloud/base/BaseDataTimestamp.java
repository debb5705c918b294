/*
 * Keeps a timestamp as encoded bytes; the subclass's getTimestampValue decodes them with the
 * caller's calendar. Timestamp, Date and Time are each taken from that one decoded DateValue.
 * getObject decodes with no calendar, and copy gives the copy its own byte array.
 */
package com.welrovo.jdbc.ddcloud.base;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A timestamp kept in its encoded bytes; the subclass decodes them.
 */
public abstract class BaseDataTimestamp extends BaseDataValue
{
    public byte[] byteData;
    public int length;
    public int scale;

    protected BaseDataTimestamp(BaseConnection connection, int type, int scale, int size)
    {
        super(connection, type);
        this.scale = scale;
        this.byteData = new byte[size];
    }

    protected abstract DateValue getTimestampValue(Calendar calendar) throws SQLException;

    public Timestamp getTimestamp() throws SQLException
    {
        // The isNull test comes first, so the bytes of a null value are never decoded.
        return isNull ? null : getTimestampValue(null).toTimestamp();
    }

    @Override
    public Object getObject() throws SQLException
    {
        return getTimestamp();
    }

    @Override
    public Timestamp getTimestamp(Calendar calendar, BaseExceptions exceptions) throws SQLException
    {
        return isNull ? null : getTimestampValue(calendar).toTimestamp();
    }

    @Override
    public Date getDate(Calendar calendar, BaseExceptions exceptions) throws SQLException
    {
        return isNull ? null : getTimestampValue(calendar).toDate();
    }

    @Override
    public Time getTime(Calendar calendar, BaseExceptions exceptions) throws SQLException
    {
        return isNull ? null : getTimestampValue(calendar).toTime();
    }

    @Override
    public BaseDataValue copy() throws SQLException
    {
        BaseDataTimestamp copy = (BaseDataTimestamp) super.copy();
        // Without a fresh array the copy and this value would share bytes, and reading a new value
        // into one would change the other.
        copy.byteData = byteData.clone();
        return copy;
    }
}
