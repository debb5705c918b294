/*
 * Converts date field values between TimestampValue and text. Response and bulk strings go through
 * the shared date parser. Outgoing values are formatted in the fixed TimeUtil zone for pairs,
 * queries and display, and default values are wrapped as DATEVALUE('...'). URL parameters and
 * MM/dd/yyyy user text are shifted by the offset of the JVM default zone.
 */
package com.welrovo.jdbc.sforce.adapter;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.sforce.phoenix.api.core.TimeUtil;
import com.welrovo.jdbc.sforce.phoenix.api.type.TimeValues;
import com.welrovo.jdbc.sforce.phoenix.api.type.TimestampValue;
import com.welrovo.jdbc.sforce.phoenix.api.type.ValueFactory;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

class SfAccessorDate extends SfAccessor<TimestampValue> {
    static final SfAccessor<TimestampValue> INSTANCE = new SfAccessorDate();

    @Override
    public TimestampValue toJava(Object value, SfMetaField metaField, SfAccessorContext context) {
        SfBuffer buffer = ((SfBuffer) value).parse(context.reader);
        if (buffer == null) {
            return null;
        }
        return TimeValues.parseDate(buffer.toString());
    }

    @Override
    public NameValuePair toNative(Object value, SfMetaField metaField, SfAccessorContext context) {
        String value2 = toString((TimestampValue) value);
        return new BasicNameValuePair(metaField.getName(), value2);
    }

    @Override
    public String toString(Object value, SfMetaField metaField, SfAccessorContext context) {
        return toString((TimestampValue) value);
    }

    @Override
    public String formatValueForDefaultValue(Object value, SfMetaField metaField, SfAccessorContext context) {
        String s = toString((TimestampValue) value);
        return "DATEVALUE('" + s + "')";
    }

    @Override
    public Object toQuery(Object value, SfMetaField metaField, SfAccessorContext context) {
        return toString((TimestampValue) value);
    }

    @Override
    public String toTextQueryParameter(Object value, SfMetaField metaField, SfAccessorContext context) {
        TimeZone timeZone = TimeZone.getDefault();

        // Seconds become milliseconds, and the default zone's offset at that instant is
        // subtracted. In a zone at UTC+2, midnight UTC reaches the formatter as 22:00 UTC of the
        // previous day.
        long msSeconds = ((TimestampValue) value).getEpochSeconds() * 1000L;
        int offset = timeZone.getOffset(msSeconds);
        java.sql.Date s = new java.sql.Date(msSeconds - offset);
        return context.session.getUrlDateFormat().format(s);
    }

    @Override
    public TimestampValue toJavaFromText(CharSequence value, SfMetaField metaField, SfAccessorContext context) {
        if (value != null && value.length() >= 1) {
            // Strict parsing rejects a month of 13 instead of rolling it into the next year. The
            // position check below rejects characters after the year. Both cases raise error 458.
            SimpleDateFormat sdtFormat = new SimpleDateFormat("MM/dd/yyyy");
            sdtFormat.setLenient(false);
            long offset;
            java.util.Date date;
            try {
                ParsePosition pos = new ParsePosition(0);
                date = sdtFormat.parse(value.toString(), pos);
                if (date == null || pos.getIndex() != value.length()) {
                    throw new ParseException(value.toString(), pos.getErrorIndex() >= 0 ? pos.getErrorIndex() : pos.getIndex());
                }
            } catch (ParseException pe) {
                throw ErrorFactory.newException(null, pe, 458);
            }
            long msSeconds = date.getTime();
            offset = TimeZone.getDefault().getOffset(msSeconds);
            // The parser reads in the default zone, so adding that zone's offset moves local
            // midnight to midnight UTC of the same calendar day. In UTC+2, 22:00 UTC plus 2 hours
            // gives 00:00 UTC. Dividing by 1000 then keeps whole seconds.
            return ValueFactory.createTimestamp((msSeconds + offset) / 1000, 0); // just the date value now
        }
        return null;
    }

    @Override
    public TimestampValue toJavaFromBulk(Object value, SfMetaField metaField, SfAccessorContext context) {
        if (value == null) {
            return null;
        }
        return TimeValues.parseDate((String) value);
    }

    private String toString(TimestampValue value) {
        TimeZone timeZone = TimeUtil.TIME_ZONE;

        long seconds = value.getEpochSeconds() * 1000L;

        // The calendar uses the fixed TimeUtil zone rather than the JVM default, so the formatted
        // day does not depend on the host's zone.
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(seconds);
        return TimeValues.formatDate(calendar);
    }
}
