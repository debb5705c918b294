package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageReader;
import com.welrovo.jdbc.ddcloud.base.BaseConnection;
import com.welrovo.jdbc.ddcloud.base.BaseDataValue;
import com.welrovo.jdbc.ddcloud.base.BaseDateData;
import com.welrovo.jdbc.ddcloud.base.DateValue;

import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * Date stored as raw bytes: a two-byte big-endian year, a one-based month and the day of month.
 * The bytes are decoded only when a value is requested.
 */
public class DDCloudDataDate extends BaseDateData implements DDCloudData {

    /**
     * Byte size for value of this data type.
     */
    private static final int DATE_SIZE = 4;

    /* Data members */

    /**
     * year
     */
    private int year;

    /**
     * month
     */
    private int month;

    /**
     * day
     */
    private int day;

    /**
     * Calendar
     */
    private Calendar calendar;

    /**
     * DataDate constructor comment.
     *
     * @param connection Connection
     */
    DDCloudDataDate(BaseConnection connection) {
        super(connection, DATE_TYPE, DATE_SIZE);
    }

    /**
     * Copy constructor.
     *
     * @param dt Data to copy
     */
    public DDCloudDataDate(DDCloudDataDate dt) {
        super(dt.connection, DATE_TYPE, DATE_SIZE);

        year = dt.year;
        month = dt.month;
        day = dt.day;

        isNull = dt.isNull;

        // The assignment sits inside the condition, so byteLength is copied only from a non-null
        // source. A null copy keeps the byteLength set by the constructor.
        if (!isNull && (byteLength = dt.byteLength) > 0) {
            System.arraycopy(dt.bytes, 0, bytes, 0, dt.byteLength);
        }
    }

    /**
     * Returns a copy of this Data item. Since the raw bytes of a received message are subject to change as
     * each message is received this should be used when raw bytes or the Data are retained longer than
     * during the extraction for the message.
     *
     * @return Copy
     * @throws SQLException SQLException
     */
    public BaseDataValue copy() throws SQLException {
        return new DDCloudDataDate(this);
    }

    /**
     * Read response message doing final data value conversion if necessary
     *
     * @param dReq Data request
     * @throws SQLException
     */
    public void readFrom(DDCloudRequest dReq) throws SQLException {
        MessageReader rd = dReq.reader;

        try {
            int num = rd.readByte();

            if (num < 0) {
                // -3 leaves the value unchanged, -1 marks null, any other negative length is an error
                if (num == -3) {
                    // Returning here leaves isNull, bytes and byteLength exactly as the previous
                    // row set them.
                    return;
                }
                if (num != -1) {
                    rd.finish();
                    throw ((DDCloudImplConnection) connection.implConnection).readErrorChain(rd, dReq);
                }
                isNull = true;
            } else {
                isNull = false;

                rd.readFully(bytes, 0, num);

                byteLength = num;
            }
        } catch (IOException e) {
            throw connection.getExceptions().wrap(e);
        }
    }

    /**
     * Attempts to read response message doing final data value conversion if necessary returning true, else
     * returns false if no read possible.
     *
     * @param dReq Data request
     * @throws SQLException
     */
    public boolean tryReadFrom(DDCloudRequest dReq) throws SQLException {
        readFrom(dReq);

        return true;
    }

    /**
     * Returns a new DateValue.
     *
     * @param calendar Calendar to use construct value
     * @return DateValue
     */
    protected DateValue toDateValue(Calendar calendar) {
        // Decodes on every call, so the result always reflects the bytes from the latest readFrom.
        decodeDate();

        return new DateValue(year, month, day, 0, 0, 0, 0, calendar);
    }

    /**
     * Returns new calendar date representation of stored value.
     *
     * @param cal Calendar to use save interpreting default date information when no date parts are
     *            stored in data
     * @return date value
     */
    protected Date toDate(Calendar cal) {
        decodeDate();

        if (cal == null) {
            // Without a caller calendar, the connection's client calendar is fetched once and then
            // reused by this instance on every call.
            if (calendar == null) {
                calendar = ((DDCloudImplConnection) connection.implConnection).getClientCalendar();
            }

            cal = calendar;
        }

        // clear() drops the time of day and any fields left from a previous use. The result is
        // midnight of that date in the calendar's time zone.
        cal.clear();

        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);

        return new Date(cal.getTimeInMillis());
    }

    /**
     * Decodes date from bytes.
     */
    void decodeDate() {
        // The high byte comes first. For example, bytes 0x01 0x02 give year 1*256 + 2 = 258.
        year = ((bytes[0] & 0xff) << 8) + ((bytes[1] & 0xff) << 0);
        // The wire month is one-based but Calendar.MONTH is zero-based, so a stored 3 becomes 2
        // (March).
        month = bytes[2] - 1;
        day = bytes[3];
    }
}
