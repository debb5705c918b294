package com.welrovo.jdbc.ddcloud.base;

import java.sql.Date;
import java.sql.Time;
import java.util.Calendar;

/**
 * A date, time or timestamp decoded from a reply, turned into the java.sql type asked for.
 */
public class DateValue extends TimestampValue
{
    public DateValue(int year, int month, int day, int hour, int minute, int second, int nanos, Calendar calendar)
    {
        super(year, month, day, hour, minute, second, nanos, calendar);
    }

    /** The fields of a timestamp as seen in the calendar's zone. */
    public DateValue(java.sql.Timestamp timestamp, Calendar calendar)
    {
        super(timestamp, calendar);
    }

    public Date toDate()
    {
        Calendar c = calendar != null ? (Calendar) calendar.clone() : Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return new Date(c.getTimeInMillis());
    }

    public Time toTime()
    {
        Calendar c = calendar != null ? (Calendar) calendar.clone() : Calendar.getInstance();
        c.clear();
        c.set(1970, Calendar.JANUARY, 1, hour, minute, second);
        c.set(Calendar.MILLISECOND, nanos / 1000000);
        return new Time(c.getTimeInMillis());
    }
}
