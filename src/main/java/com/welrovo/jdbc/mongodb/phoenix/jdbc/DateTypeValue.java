/*
 * Presents a stored seconds, nanos and offset triple as a date under type code 58, and reuses
 * DateValue for storage, streaming and null handling. Dates come from TimeUtil.toMillis with the
 * calendar field, strings from TimeUtil.toDateString, and date-times from whole seconds only.
 * Several reads clear and reset a calendar in place, so each such call changes the state the next
 * one starts from.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import com.welrovo.jdbc.mongodb.base.BaseConnection;
import com.welrovo.jdbc.mongodb.base.BaseExceptions;
import com.welrovo.jdbc.mongodb.base.BaseData;
import com.welrovo.jdbc.mongodb.base.DateTimeValue;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimeUtil;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

public class DateTypeValue extends DateValue {

    DateTypeValue(BaseConnection connection) {
        super(connection, 58);
    }

    @Override
    public BaseData copy() throws SQLException {
        // The copy points at the same LongIntPair object, and its calendar comes from the
        // constructor rather than from this value.
        DateTypeValue dateValue = new DateTypeValue(this.connection);
        dateValue.value = this.value;
        dateValue.isNull = this.isNull;
        return dateValue;
    }

    @Override
    public Object getObject() throws SQLException {
        if (isNull) return null;
        return toDate(null);
    }

    @Override
    public String getString() throws SQLException {
        // The date is computed before the calendar is cleared and reset below, because toDate
        // reads that same calendar.
        Date d = toDate(null);

        this.calendar.clear();
        this.calendar.setTimeInMillis(d.getTime());
        return TimeUtil.toDateString(this.calendar);
    }

    @Override
    public String getString(int maxWidth, BaseExceptions ex)
            throws SQLException {
        if (isNull) return null;
        try {
            String s = getString();
            // A maxWidth of -1 means no limit; otherwise a 10-character string with maxWidth 4
            // keeps only its first 4 characters.
            if ((maxWidth != -1) && (s.length() > maxWidth)) {
                s = s.substring(0, maxWidth);
            }
            return s;
        } catch (SQLException sqlx) {
            throw sqlx;
        } catch (Exception e) {
            SQLException e2 = ex.createSQLException(6024);
            e2.initCause(e);
            throw e2;
        }
    }


    @Override
    public DateTimeValue getDateTime()
            throws SQLException {
        return toDateTime(null);
    }


    @Override
    public DateTimeValue getDateTime(int maxWidth, BaseExceptions ex)
            throws SQLException {
        if (this.isNull) return null;
        try {
            return toDateTime(null);
        } catch (Exception e) {
            SQLException e2 = ex.createSQLException(6024);
            e2.initCause(e);
            throw e2;
        }
    }


    @Override
    public DateTimeValue getDateTime(int maxWidth, Calendar cal, BaseExceptions ex)
            throws SQLException {
        if (this.isNull) return null;
        try {
            return toDateTime(cal);
        } catch (Exception e) {
            SQLException e2 = ex.createSQLException(6024);
            e2.initCause(e);
            throw e2;
        }
    }

    private DateTimeValue toDateTime(Calendar cal) {
        if (cal == null) cal = this.calendar;
        cal.clear();
        // Nanos and offset are dropped, so seconds 90 with nanos 500 set the calendar to 90,000
        // ms; a calendar passed by the caller is changed in place.
        cal.setTimeInMillis(this.value.getSeconds() * 1000);
        return new DateTimeValue(cal, 0);
    }


    @Override
    public Timestamp getTimestamp(BaseExceptions ex)
            throws SQLException {
        // The instant is shifted by the zone offset at that instant: 3,600 seconds in a zone at
        // +3,600,000 ms yields a Timestamp at 0.
        if (value == null) return null;
        long timeInMillis = value.getSeconds() * 1000;
        int offset = this.calendar.getTimeZone().getOffset(timeInMillis);
        return new Timestamp(timeInMillis - offset);
    }


    @Override
    public void populate(BaseData sourceValue)
            throws SQLException {
        super.populate(sourceValue);

        // columnType is overwritten with 11 after the parent has copied the value.
        this.columnType = 11;
    }

    @Override
    protected Date toDate(Calendar cal) {
        if (cal == null) cal = this.calendar;
        // Conversion to milliseconds is left to TimeUtil.toMillis with the calendar, instead of
        // the parent's subtraction of the zone offset.
        long millis = TimeUtil.toMillis(this.value, cal);
        return new Date(millis);
    }
}
