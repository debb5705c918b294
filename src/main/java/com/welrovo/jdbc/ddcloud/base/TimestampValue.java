/*
 * Holds a date and time as separate calendar fields (year, 0-based month, day, hour, minute,
 * second, nanoseconds) together with the calendar whose zone those fields are read in. It is
 * filled either directly from fields or from a Timestamp seen through the calendar. It turns the
 * fields back into epoch milliseconds or a Timestamp through a copy of that same calendar, so the
 * fields round-trip in one zone.
 */
package com.welrovo.jdbc.ddcloud.base;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A date and time broken into its fields (month 0-based, as Calendar counts) in the zone of a
 * calendar, the default zone when none is given.
 */
public class TimestampValue
{
    protected int year, month, day, hour, minute, second, nanos;
    protected final Calendar calendar;

    public TimestampValue(int year, int month, int day, int hour, int minute, int second, int nanos, Calendar calendar)
    {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.nanos = nanos;
        this.calendar = calendar;
    }

    /** The fields of a timestamp as seen in the calendar's zone. */
    public TimestampValue(Timestamp timestamp, Calendar calendar)
    {
        // Cloning keeps setTimeInMillis from changing the caller's calendar; with no calendar, the
        // default zone is used.
        Calendar c = calendar != null ? (Calendar) calendar.clone() : Calendar.getInstance();
        c.setTimeInMillis(timestamp.getTime());
        this.year = c.get(Calendar.YEAR);
        this.month = c.get(Calendar.MONTH);
        this.day = c.get(Calendar.DAY_OF_MONTH);
        this.hour = c.get(Calendar.HOUR_OF_DAY);
        this.minute = c.get(Calendar.MINUTE);
        this.second = c.get(Calendar.SECOND);
        // Nanos come from the Timestamp, not from Calendar.MILLISECOND, so sub-millisecond digits
        // survive.
        this.nanos = timestamp.getNanos();
        this.calendar = calendar;
    }

    public int getYear()
    {
        return year;
    }

    public int getMonth()
    {
        return month;
    }

    public int getDay()
    {
        return day;
    }

    public int getHour()
    {
        return hour;
    }

    public int getMinute()
    {
        return minute;
    }

    public int getSecond()
    {
        return second;
    }

    public int getNanos()
    {
        return nanos;
    }

    public long getMillis()
    {
        Calendar c = calendar != null ? (Calendar) calendar.clone() : Calendar.getInstance();
        // clear() drops the current time that the cloned or new calendar carries, so no stray
        // field leaks into the result.
        c.clear();
        c.set(year, month, day, hour, minute, second);
        // Only whole milliseconds fit here; for example, nanos 123456789 give 123 ms.
        c.set(Calendar.MILLISECOND, nanos / 1000000);
        return c.getTimeInMillis();
    }

    public Timestamp toTimestamp()
    {
        Timestamp t = new Timestamp(getMillis());
        // Restores the full fraction that getMillis cut to milliseconds; for example, 123 ms
        // becomes 123456789 ns again.
        t.setNanos(nanos);
        return t;
    }
}
