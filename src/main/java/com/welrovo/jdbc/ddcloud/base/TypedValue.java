/*
 * Pairs a value object with its type code and an optional calendar for date and time values.
 */
package com.welrovo.jdbc.ddcloud.base;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A value as the application set it, with its internal type code (BaseDataValue.TYPE_*).
 */
public class TypedValue
{
    private final int type;
    private final Object value;
    private final Calendar calendar;

    public TypedValue(int type, Object value, Calendar calendar)
    {
        this.type = type;
        this.value = value;
        this.calendar = calendar;
    }

    public int getType()
    {
        return type;
    }

    public Object getObject()
    {
        return value;
    }

    public Calendar getCalendar()
    {
        return calendar;
    }

    public java.util.Date getDate()
    {
        // Throws ClassCastException when the held object is not a java.util.Date.
        return (java.util.Date) value;
    }

    public TimestampValue getTimestamp()
    {
        // The fields are taken in the calendar's zone, or the default zone when the calendar is
        // null.
        return new TimestampValue((Timestamp) value, calendar);
    }
}
