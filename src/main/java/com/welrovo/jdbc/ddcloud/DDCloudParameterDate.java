/*
 * Sends a date parameter as year, month and day computed in the connection's client calendar, and
 * reads a date back from a reply. writeValue first reduces the value to milliseconds. It reads
 * date and timestamp values directly and sends any other type through the value's own date
 * conversion. It then sets the calendar to that instant and writes its fields. The last
 * milliseconds and the time zone in force at that write are kept, so a repeat of both goes out as
 * an unchanged marker.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageWriter;
import com.welrovo.jdbc.ddcloud.base.BaseDataValue;
import com.welrovo.jdbc.ddcloud.base.ParameterValue;
import com.welrovo.jdbc.ddcloud.base.TypedValue;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.TimeZone;

class DDCloudParameterDate extends DDCloudParameter {
  
    static final int DATE_SIZE = 4;

    // Last written value, in milliseconds, together with the time zone it was written in
    private long lastTime;

    /**
     * This is compared with equals, so a change of client zone forces a resend even for the same
     * instant, because the day could fall differently.
     */
    private TimeZone lastTimeZone;

    DDCloudParameterDate(DDCloudImplConnection connection) {
        super(connection);
    }

    @Override
    void writeValue(ParameterValue value, MessageWriter messageWriter, DDCloudRequest query)
            throws SQLException {
        try {
            if (value.isNull()) {
                messageWriter.writeNull();
                lastNull = true;
            } else {
                TypedValue nextValue = value.getValue();
                final long nextTime;
                
                // Only the default branch can throw a conversion failure through
                // connection.exceptions; the two direct branches take the value's own millisecond
                // form.
                switch (nextValue.getType()) {
                    case BaseDataValue.TYPE_DATE:
                        nextTime = nextValue.getDate().getTime();
                        break;

                    case BaseDataValue.TYPE_TIMESTAMP:
                        nextTime = nextValue.getTimestamp().getMillis();
                        break;

                    default:
                        nextTime = value.getDate(connection.exceptions).getTime();
                        break;
                }

               // The calendar returned here has its time set at the full-write step below, so its
               // state changes with every value written.
               Calendar clientCalendar = connection.getClientCalendar();
               TimeZone currentTimeZone = clientCalendar.getTimeZone();

                if (!lastNull && nextTime == lastTime
                        && currentTimeZone.equals(lastTimeZone)) {
                    messageWriter.writeUnchanged();
                } else {
                    clientCalendar.setTimeInMillis(nextTime);
                    // DATE_SIZE of 4 covers a two-byte year plus one byte each for month and day.
                    messageWriter.writeUnsignedByte(DATE_SIZE);
                    messageWriter.writeShort((short)(clientCalendar.get(Calendar.YEAR)));
                    // Calendar months count from zero, so January goes out as 1 and December as
                    // 12.
                    messageWriter.writeUnsignedByte(clientCalendar.get(Calendar.MONTH) + 1);
                    messageWriter.writeUnsignedByte(clientCalendar.get(Calendar.DAY_OF_MONTH));

                    lastTime = nextTime;
                    lastTimeZone = currentTimeZone;
                    lastNull = false;
                }
            }
        } catch (IOException e) {
            throw connection.exceptions.fromIOException(e);
        }
    }

    @Override
    void readValue(DDCloudRequest query, ParameterValue receiveBuffer) throws SQLException {
        DDCloudDataDate data = new DDCloudDataDate(connection.context);
        data.readFrom(query);
        if (data.isNull()) {
            receiveBuffer.setNull(11);
        } else {
            receiveBuffer.setDate(data.getDate());
        }
    }
};
