/*
 * Holds a date-like value as a LongIntPair of seconds, nanos and offset, and uses the connection's
 * calendar whenever a caller passes none. setValue and populate fill the pair, writeTo and
 * readFrom stream it in one fixed order, and toDate turns it into a java.sql.Date by removing the
 * calendar zone's offset. Subclasses override toDate and the getters to change how the same pair
 * is read.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import com.welrovo.jdbc.mongodb.base.BaseConnection;
import com.welrovo.jdbc.mongodb.base.BaseExceptions;
import com.welrovo.jdbc.mongodb.base.BaseData;
import com.welrovo.jdbc.mongodb.base.DataReader;
import com.welrovo.jdbc.mongodb.base.DataWriter;
import com.welrovo.jdbc.mongodb.base.DateTimeValue;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.LongIntPair;

import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;

public class DateValue extends BaseData implements TypedValue {
    protected LongIntPair value;
    protected Calendar calendar;

    DateValue(BaseConnection connection, int jdbcType) {
        this.connection = connection;
        columnType = jdbcType;
        // connection.driverConnection must be a DriverConnection, or the cast throws
        // ClassCastException.
        calendar = ((DriverConnection) connection.driverConnection).getCalendar();
    }

    @Override
    public void setValue(Object value) throws SQLException {
        if (value == null) {
            this.value = null;
            isNull = true;
        } else {
            // A non-null argument must be a LongIntPair and is kept by reference.
            this.value = ((LongIntPair) value);

            isNull = false;
        }
    }


    @Override
    public void writeTo(DataWriter out)
            throws SQLException {
        // The layout is a null flag, then long seconds, int nanos and int offset; readFrom reads
        // the fields back in this order, so both methods must change together.
        out.writeBoolean(isNull);
        if (!isNull) {
            out.writeLong(value.getSeconds());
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
            long seconds = in.readLong();
            int nanos = in.readInt();
            int offset = in.readInt();

            value = new LongIntPair(seconds, nanos, offset);
        }
    }


    @Override
    public void setNull(int targetJDBCType)
            throws SQLException {
        // The target type is ignored, and only the pair and the flag are cleared.
        value = null;

        isNull = true;
    }


    @Override
    public Date getDate()
            throws SQLException {
        return toDate(null);
    }


    @Override
    public Date getDate(int maxWidth, BaseExceptions ex)
            throws SQLException {
        // A NULL value returns null without touching the pair, and a conversion failure is wrapped
        // with code 6024.
        if (isNull) return null;
        try {
            return toDate(null);
        } catch (Exception e) {
            SQLException e2 = ex.createSQLException(6024);
            e2.initCause(e);
            throw e2;
        }
    }


    @Override
    public Date getDate(int maxWidth, Calendar cal, BaseExceptions ex)
            throws SQLException {
        if (isNull) return null;
        try {
            return toDate(cal);
        } catch (Exception e) {
            SQLException e2 = ex.createSQLException(6024);
            e2.initCause(e);
            throw e2;
        }
    }


    protected Date toDate(Calendar cal) {
        // Nanos and the stored offset are ignored: 86,400 seconds in a zone at +3,600,000 ms give
        // a Date at 82,800,000 ms.
        long timeInMillis = value.getSeconds() * 1000;
        if (cal == null) cal = calendar;
        int offset = cal.getTimeZone().getOffset(timeInMillis);
        return new Date(timeInMillis - offset);
    }


    @Override
    public void populate(BaseData sourceValue)
            throws SQLException {
        super.populate(sourceValue);
        if (isNull) {
            value = null;
        } else if ((sourceValue instanceof DateValue)) {
            DateValue dv = (DateValue) sourceValue;
            value = dv.value;
        } else {

            // Any other source is read as a date-time in the session calendar, and its
            // milliseconds are cut to whole seconds, so 1,500 ms becomes 1 second while the
            // source's nanos are kept beside it.
            DateTimeValue dtValue = sourceValue.getDateTime(-9999,
                    this.connection.getSessionCalendar(), this.connection.exceptions);
            long seconds = dtValue.getMillis() / 1000;
            int nanos = dtValue.getNanos();
            value = new LongIntPair(seconds, nanos);
        }
    }
}
