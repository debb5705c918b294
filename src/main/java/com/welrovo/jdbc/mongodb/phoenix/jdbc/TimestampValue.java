/*
 * Holds a time value as an IntPair of int seconds, nanos and offset under type code 60, with a
 * scale for fraction digits and a flag read from the connection's applyclienttimezone property.
 * Values arrive through setValue, populate or readFrom and leave through writeTo and the getters.
 * Time results go through toTime, which adds the offset only when the flag is set and removes the
 * zone's raw offset, while Timestamp results subtract the zone's full offset instead. getString
 * formats the Time through the calendar field and a reused StringBuilder, so both change on each
 * call.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import com.welrovo.jdbc.mongodb.base.BaseConnection;
import com.welrovo.jdbc.mongodb.base.BaseExceptions;
import com.welrovo.jdbc.mongodb.base.BaseData;
import com.welrovo.jdbc.mongodb.base.DataReader;
import com.welrovo.jdbc.mongodb.base.DataWriter;
import com.welrovo.jdbc.mongodb.base.DateTimeValue;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimeUtil;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.IntPair;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class TimestampValue extends BaseData implements TypedValue {
    private IntPair value;
    private Calendar calendar;
    /**
     * Kept as a short; it decides how many of the nine fraction digits getString keeps.
     */
    private short scale;
    /**
     * Read once when the value is built, so copy reads it again from the connection.
     */
    private boolean applyClientTimeZone;

    TimestampValue(BaseConnection connection, int scale) {
        this.connection = connection;

        this.scale = ((short) scale);
        columnType = 60;
        DriverConnection driverconnection = (DriverConnection) connection.driverConnection;
        applyClientTimeZone = driverconnection.properties.getBoolean("applyclienttimezone");
        calendar = (driverconnection).getCalendar();

    }


    @Override
    public void writeTo(DataWriter out)
            throws SQLException {
        out.writeBoolean(isNull);
        if (!isNull) {
            // Seconds are written as an int, matching what readFrom reads back.
            out.writeInt(value.getSeconds());
            // Nanos and offset follow as ints, in the order readFrom reads them.
            out.writeInt(value.getNanos());
            out.writeInt(value.getOffset());
        }
    }


    @Override
    public void readFrom(DataReader in)
            throws SQLException {
        isNull = in.readBoolean();
        if (isNull) {
            value = null;
        } else {
            // Read as an int, matching the int of seconds that writeTo writes.
            int seconds = in.readInt();
            int nanos = in.readInt();
            int offset = in.readInt();

            value = new IntPair(seconds, nanos, offset);
        }
    }

    @Override
    public void setValue(Object value) throws SQLException {
        if (value == null) {
            this.value = null;
            isNull = true;
        } else {
            isNull = false;
            // A non-null argument must be an IntPair and is kept by reference.
            this.value = ((IntPair) value);
        }
    }

    @Override
    public void setNull(int targetJDBCType)
            throws SQLException {
        value = null;
        isNull = true;
    }


    @Override
    public BaseData copy()
            throws SQLException {
        // The copy shares the pair, and the scale and the applyclienttimezone flag come from the
        // constructor.
        TimestampValue tv = new TimestampValue(this.connection, this.scale);
        tv.value = this.value;
        tv.isNull = this.isNull;
        return tv;
    }


    @Override
    public Object getObject()
            throws SQLException {
        if (isNull) return null;
        // Returns a java.sql.Time built by toTime with the calendar field.
        return toTime(null);
    }

    /**
     * Created with 100 chars on the first fractional format and emptied before each later use.
     */
    StringBuilder formatBuffer = null;
    static final String NANOS_SUFFIX = ".000000000";

    @Override
    public String getString()
            throws SQLException {
        // The Time is turned back into calendar fields so that TimeUtil.appendTime can write the
        // clock part, which resets the calendar field.
        Time t = toTime(null);
        this.calendar.clear();
        this.calendar.setTimeInMillis(t.getTime());
        String s = TimeUtil.appendTime(new StringBuilder(), this.calendar).toString();


        int nanos = this.value.getNanos();
        // When the nanos are zero, the fraction is skipped and the plain clock string is returned
        // whatever the scale.
        if (nanos > 0) {
            if (this.formatBuffer == null) {
                this.formatBuffer = new StringBuilder(100);
            } else this.formatBuffer.setLength(0);
            this.formatBuffer.append(s);

            if (this.scale > 0) {
                // right-align the nanos into the nine zero digits, then cut to the scale
                this.formatBuffer.append(NANOS_SUFFIX);
                String fractionString = String.valueOf(nanos);
                int length = fractionString.length();
                // With a base of 12:30:45 and nanos 5,000,000, the 7 digits overwrite the last 7
                // zeros, so 12:30:45.000000000 becomes 12:30:45.005000000.
                this.formatBuffer.setLength(this.formatBuffer.length() - length);
                this.formatBuffer.append(fractionString);
                // Scale 3 then cuts 9 - 3 = 6 digits, which leaves 12:30:45.005.
                this.formatBuffer.setLength(this.formatBuffer.length() - 9 + this.scale);
            }
            s = this.formatBuffer.toString();
        }
        return s;
    }


    @Override
    public String getString(int maxWidth, BaseExceptions ex)
            throws SQLException {
        if (isNull) return null;
        try {
            String s = getString();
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
    public Timestamp getTimestamp(BaseExceptions ex)
            throws SQLException {
        if (this.value == null) return null;
        // Seconds 45,000 and nanos 250,000,000 give 45,000,250 ms; the stored offset is not added
        // here, and the zone's full offset at that instant is subtracted.
        long timeInMillis = this.value.getSeconds() * 1000 + this.value.getNanos() / 1000000;
        int offset = this.calendar.getTimeZone().getOffset(timeInMillis);


        return new Timestamp(timeInMillis - offset);
    }


    @Override
    public Time getTime(int maxWidth, Calendar calendar, BaseExceptions ex)
            throws SQLException {
        if (isNull) return null;
        try {
            return toTime(calendar);
        } catch (Exception e) {
            SQLException e2 = ex.createSQLException(6024);
            e2.initCause(e);
            throw e2;
        }
    }

    @Override
    public DateTimeValue getDateTime(int maxWidth, BaseExceptions ex)
            throws SQLException {
        if (isNull) return null;
        try {
            return toDateTime(null);
        } catch (Exception e) {
            SQLException e2 = ex.createSQLException(6024);
            e2.initCause(e);
            throw e2;
        }
    }


    @Override
    public DateTimeValue getDateTime(int maxWidth, Calendar calendar, BaseExceptions ex)
            throws SQLException {
        if (isNull) return null;
        try {
            return toDateTime(calendar);
        } catch (Exception e) {
            SQLException e2 = ex.createSQLException(6024);
            e2.initCause(e);
            throw e2;
        }
    }

    private DateTimeValue toDateTime(Calendar calendar) {
        if (calendar == null) calendar = this.calendar;
        // The date-time is built from 1970, 0, 1, 0, 0 plus the seconds with the offset added,
        // together with the nanos and either the given calendar or the field.
        return new DateTimeValue(1970, 0, 1, 0, 0, this.value.getSeconds() + this.value.getOffset(), this.value.getNanos(), calendar);
    }

    private Time toTime(Calendar calendar) {
        int timeInSeconds = this.value.getSeconds();
        // The offset joins the seconds only when applyclienttimezone was true at construction.
        if (this.applyClientTimeZone)
            timeInSeconds += this.value.getOffset();
        // The zone's raw offset, without daylight saving, is removed in whole seconds, so seconds
        // 48,600 in a zone at +3,600,000 ms give 45,000,000 ms.
        long ms = (timeInSeconds - (calendar == null ? this.calendar : calendar).getTimeZone().getRawOffset() / 1000) * 1000L;


        // The nanos add whole milliseconds only: 250,000,000 adds 250 ms, and anything under
        // 1,000,000 adds nothing.
        if (this.value.getNanos() > 0) ms += (this.value.getNanos() / 1000000);
        return new Time(ms);
    }


    @Override
    public void populate(BaseData sourceValue)
            throws SQLException {
        super.populate(sourceValue);
        if (isNull) {
            this.value = null;
        } else if ((sourceValue instanceof TimestampValue)) {
            TimestampValue tv = (TimestampValue) sourceValue;
            this.value = tv.value;
        } else {
            // Any other source is read as a Time in the session calendar, and its milliseconds are
            // split into int seconds and nanos.
            long millis = sourceValue.getTime(-9999, this.connection.getSessionCalendar(), this.connection.exceptions).getTime();
            int seconds = (int) (millis / 1000L);
            // For example, millis 45,000,250 split into seconds 45,000 and a 250 ms remainder,
            // which is stored as 250,000,000 nanos.
            this.value = new IntPair(seconds, (int) ((int) (millis - seconds * 1000L) * 1000000L));
        }
        // columnType is overwritten with 12 whichever branch ran.
        this.columnType = 12;
    }
}
