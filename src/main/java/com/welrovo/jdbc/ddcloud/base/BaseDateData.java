/*
 * Keeps a date as encoded bytes; the subclass's toDateValue decodes them with the caller's
 * calendar. getDate, getObject (with no calendar) and getTimestamp all start from the Date that
 * toDate gives. A request for a Time raises error 6024.
 */
package com.welrovo.jdbc.ddcloud.base;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A date kept in its encoded bytes; the subclass decodes them.
 */
public abstract class BaseDateData extends BaseDataValue
{
    public byte[] bytes;
    public int byteLength;

    protected BaseDateData(BaseConnection connection, int type, int size)
    {
        super(connection, type);
        this.bytes = new byte[size];
    }

    protected abstract DateValue toDateValue(Calendar calendar);

    protected Date toDate(Calendar calendar)
    {
        return toDateValue(calendar).toDate();
    }

    public Date getDate()
    {
        return isNull ? null : toDate(null);
    }

    @Override
    public Object getObject()
    {
        return getDate();
    }

    @Override
    public Date getDate(Calendar calendar, BaseExceptions exceptions) throws SQLException
    {
        return isNull ? null : toDate(calendar);
    }

    @Override
    public Time getTime(Calendar calendar, BaseExceptions exceptions) throws SQLException
    {
        // A date has no time of day to give, so this raises the conversion error.
        throw conversionError(exceptions);
    }

    @Override
    public Timestamp getTimestamp(Calendar calendar, BaseExceptions exceptions) throws SQLException
    {
        // The Timestamp holds the same millisecond instant as the Date that toDate gives.
        return isNull ? null : new Timestamp(toDate(calendar).getTime());
    }
}
