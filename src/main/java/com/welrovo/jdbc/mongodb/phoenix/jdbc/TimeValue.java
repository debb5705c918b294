/*
 * Presents the DateValue seconds, nanos and offset triple as a time of day under type code 60,
 * with a scale that sets how many fraction digits strings show. Every conversion adds the stored
 * offset in seconds and subtracts the calendar zone's offset, which is taken at the stored seconds
 * for all results except toDate. toDateTime clears and resets a calendar in place, and getString
 * reuses a char buffer kept on the object.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import com.welrovo.jdbc.mongodb.base.BaseConnection;
import com.welrovo.jdbc.mongodb.base.BaseExceptions;
import com.welrovo.jdbc.mongodb.base.BaseData;
import com.welrovo.jdbc.mongodb.base.DateTimeValue;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class TimeValue extends DateValue {
    /**
     * The number of fraction digits passed to DateTimeValue when formatting; copy keeps it.
     */
    int scale;
    /**
     * Created with 40 chars on the first formatted read and reused by later reads of this value.
     */
    char[] formatBuffer;

    TimeValue(BaseConnection connection, int scale) {
        super(connection, 60);
        this.scale = scale;
    }


    @Override
    public Object getObject()
            throws SQLException {
        if (isNull) return null;
        // Returns a DateTimeValue rather than a java.sql.Time.
        return toDateTime((Calendar) null);
    }


    @Override
    public String getString()
            throws SQLException {
        return toDateTime((Calendar) null).toString(this.scale);
    }


    @Override
    public String getString(int maxWidth, BaseExceptions ex)
            throws SQLException {
        if (isNull) return null;
        try {
            DateTimeValue dtValue = toDateTime((Calendar) null);
            if (this.formatBuffer == null) this.formatBuffer = new char[40];
            String s = dtValue.formatTo(this.formatBuffer, this.scale);
            if ((maxWidth != -1) && (s.length() > maxWidth)) {
                s = s.substring(0, maxWidth);
            }
            return s;
        } catch (Exception e) {
            SQLException e2 = ex.createSQLException(6024);
            e2.initCause(e);
            throw e2;
        }
    }


    @Override
    public Time getTime()
            throws SQLException {
        return toTime(null);
    }


    @Override
    public Time getTime(int maxWidth, BaseExceptions ex)
            throws SQLException {
        if (isNull) return null;
        try {
            return toTime(null);
        } catch (Exception e) {
            SQLException e2 = ex.createSQLException(6024);
            e2.initCause(e);
            throw e2;
        }
    }

    @Override
    public Time getTime(int maxWidth, Calendar cal, BaseExceptions ex)
            throws SQLException {
        if (isNull) return null;
        try {
            return toTime(cal);
        } catch (Exception e) {
            SQLException e2 = ex.createSQLException(6024);
            e2.initCause(e);
            throw e2;
        }
    }


    @Override
    public DateTimeValue getDateTime()
            throws SQLException {
        return toDateTime((Calendar) null);
    }


    @Override
    public DateTimeValue getDateTime(int maxWidth, BaseExceptions ex)
            throws SQLException {
        if (isNull) return null;
        try {
            return toDateTime((Calendar) null);
        } catch (Exception e) {
            SQLException e2 = ex.createSQLException(6024);
            e2.initCause(e);
            throw e2;
        }
    }

    @Override
    public DateTimeValue getDateTime(int maxWidth, Calendar cal, BaseExceptions ex)
            throws SQLException {
        if (isNull) return null;
        try {
            return toDateTime(cal);
        } catch (Exception e) {
            SQLException e2 = ex.createSQLException(6024);
            e2.initCause(e);
            throw e2;
        }
    }


    @Override
    public Timestamp getTimestamp(BaseExceptions ex)
            throws SQLException {
        if (value == null) return null;
        // For example, seconds 3,600, offset 1,800 and nanos 250,000,000 in a zone at 0 give a
        // Timestamp at 5,400,000 ms with its nanos set to 250,000,000.
        long timeInMillis = (value.getSeconds() + value.getOffset()) * 1000;
        int offset = this.calendar.getTimeZone().getOffset(value.getSeconds() * 1000);
        Timestamp ts = new Timestamp(timeInMillis - offset);



        // The nanos replace the fraction only when they are non-zero; with zero, the millisecond
        // value stands as computed.
        if (value.getNanos() != 0) ts.setNanos(value.getNanos());
        return ts;
    }


    @Override
    public BaseData copy()
            throws SQLException {
        // The copy references the same pair and keeps the scale.
        TimeValue tv = new TimeValue(this.connection, this.scale);
        tv.value = value;
        tv.isNull = isNull;
        return tv;
    }

    @Override
    protected Date toDate(Calendar c) {
        if (c == null) c = this.calendar;
        // Unlike the other conversions, toDate takes the zone offset at the shifted instant rather
        // than at the raw seconds.
        long timeInMillis = (value.getSeconds() + value.getOffset()) * 1000;
        int offset = c.getTimeZone().getOffset(timeInMillis);
        return new Date(timeInMillis - offset);
    }

    private Time toTime(Calendar c) {
        if (c == null) c = this.calendar;

        // Seconds 3,600, offset 1,800 and nanos 500,000,000 give 5,400,500 ms before the zone
        // offset is removed.
        long ms = (value.getSeconds() + value.getOffset()) * 1000 + value.getNanos() / 1000000;

        int offset = c.getTimeZone().getOffset(value.getSeconds() * 1000);
        return new Time(ms - offset);
    }


    DateTimeValue toDateTime(Calendar cal) {
        if (cal == null) cal = this.calendar;
        cal.clear();
        long timeInMillis = value.getSeconds() * 1000;
        // The zone offset always comes from the calendar field, even when a different calendar is
        // passed in.
        int offset = this.calendar.getTimeZone().getOffset(timeInMillis);
        // Offset 1,800 s in a zone at +3,600,000 ms then adds 1,800,000 - 3,600,000 = -1,800,000
        // ms to the calendar.
        cal.setTimeInMillis(timeInMillis);
        // field 14 is Calendar.MILLISECOND
        cal.add(14, value.getOffset() * 1000 - offset);
        return new DateTimeValue(cal, value.getNanos());
    }


    @Override
    public void populate(BaseData sourceValue)
            throws SQLException {
        super.populate(sourceValue);
        // columnType is overwritten with 13 after the parent has copied the value.
        this.columnType = 13;
    }
}
