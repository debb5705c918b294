package com.welrovo.jdbc.mongodb.phoenix.api.core;

import com.welrovo.jdbc.mongodb.phoenix.api.Assertions;
import com.welrovo.jdbc.mongodb.phoenix.sql.rowio.RowWriter;
import org.hsqldb.types.TimeData;
import org.hsqldb.types.TimestampData;
import org.hsqldb.types.Type;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.TimeZone;

public class ReplyBuilder extends RowWriter {

    static String footprint = "$Revision$";

    public Calendar calendar;

    public ReplyBuilder(byte[] buffer, Calendar calendar) {
        super(buffer);

        this.calendar = calendar;
    }

    public ReplyBuilder(int bufferSize, Calendar calendar) {
        super(bufferSize, 8);

        this.calendar = calendar;
    }

    /** The stream a request is sent on; null when the bytes are handed over as a buffer. */
    private java.io.OutputStream outputStream;

    /** Whether a large result is sent in blocks as it is written, rather than whole. */
    private boolean streaming;

    public void setOutputStream(java.io.OutputStream out) {
        this.outputStream = out;
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    /** Whether the reply goes to a native (JNI) client rather than to the Java driver. */
    private boolean nativeMode;

    public void setNativeMode(boolean nativeMode) {
        this.nativeMode = nativeMode;
    }

    /**
     * Writes a DATE value as century, year of century, month and day bytes.
     */
    @Override
    protected void writeDate(TimestampData date, Type table) {

        // The stored seconds are scaled to milliseconds, and the default zone's offset at that
        // instant is subtracted. When the calendar is in the default zone, its fields then show
        // the stored wall-clock date. Example: at UTC+1, zero seconds becomes -3600000 ms, which
        // reads as 1970-01-01.
        long millis = date.getSeconds();
        millis *= 1000L;

        int offset = TimeZone.getDefault().getOffset(millis);

        calendar.clear();
        calendar.setTimeInMillis(millis - offset);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The year goes out as two bytes, so 2024 is sent as 20 and 24.
        writeByte(year / 100);
        writeByte(year % 100);
        // Calendar months start at zero, so they are sent one-based.
        writeByte(month + 1);
        writeByte(day);
    }

    /**
     * Writes a TIME value as hour, minute and second bytes followed by the fraction.
     */
    @Override
    protected void writeTime(TimeData time, Type table) {

        // Only type code 92 is accepted here.
        Assertions.checkRuntime(table.typeCode == 92, "unexpected type");

        int seconds = time.getSeconds();
        // Splits seconds of the day; 45296 seconds gives 12, 34 and 56.
        int hours = seconds / 3600;

        seconds %= 3600;

        int minutes = seconds / 60;

        seconds %= 60;

        writeByte(hours);
        writeByte(minutes);
        writeByte(seconds);
        writeInt(time.getNanos());
    }

    /**
     * Writes a TIMESTAMP value as date and time bytes followed by the fraction.
     */
    @Override
    protected void writeTimestamp(TimestampData date, Type table) {

        long millis = date.getSeconds();
        millis *= 1000L;
        // Zone seconds are added before the default-zone offset is taken off, so the fields show
        // the value in its own zone.
        long zoneMillis = date.getZone() * 1000;

        int offset = TimeZone.getDefault().getOffset(millis);

        calendar.clear();
        calendar.setTimeInMillis(millis + zoneMillis - offset);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        int frac = date.getNanos();

        writeByte(year / 100);
        writeByte(year % 100);
        writeByte(month + 1);
        writeByte(day);
        writeByte(hour);
        writeByte(min);
        writeByte(sec);
        writeInt(frac);
    }

    /**
     * Writes the unscaled value, as bytes when it fits in 127 bits or as a
     * string otherwise, followed by the scale.
     */
    @Override
    protected void writeBigDecimal(BigDecimal d, Type table) {

        BigInteger v = d.unscaledValue();
        // A value of up to 127 bits has at most 16 bytes in two's complement. Flag 0 marks the
        // byte form and flag 1 the decimal string form.
        if (v.bitLength() <= 127) {
            writeByte(0);
            writeByteArray(v.toByteArray());
        } else {
            writeByte(1);
            writeString(v.toString());
        }
        // The scale is written after either form.
        writeInt(d.scale());
    }
}
