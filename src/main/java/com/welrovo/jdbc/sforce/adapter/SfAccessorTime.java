/*
 * Converts time-of-day values between service text and TimeValue. The XML path reads element text
 * into SfBuffer and scans it with a small state machine into seconds since midnight. It then
 * builds a TimeValue with the time zone offset held by the SessionConfigRegistry singleton. The
 * bulk path strips any fractional seconds and delegates to TimeValues.parse. Outgoing values are
 * formatted by TimeValues.format, and query text gets a trailing 'Z'.
 */
package com.welrovo.jdbc.sforce.adapter;

import org.apache.http.NameValuePair;
import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.sforce.phoenix.api.type.TimeValue;
import com.welrovo.jdbc.sforce.phoenix.api.type.TimeValues;
import com.welrovo.jdbc.sforce.phoenix.api.type.ValueFactory;
import com.welrovo.jdbc.sforce.phoenix.sql.SessionConfigRegistry;

class SfAccessorTime extends SfAccessor<TimeValue> {
    
    static String footprint="$Revision$";
    
    static final SfAccessor<TimeValue> instance = new SfAccessorTime();
    
    /** {@inheritDoc} */
    @Override
    public TimeValue toJava(Object obj, SfMetaField metaField,
            SfAccessorContext context) {
        SfBuffer valueSource = ((SfBuffer) obj).parse(context.reader);
        if (valueSource == null) {
            return null;
        }
        
        // The offset comes from the registry singleton on every call, not from the session carried
        // in the accessor context.
        return ValueFactory.makeTime(toJavaParsing(valueSource), 0, SessionConfigRegistry.getInstance().getTimeZoneOffset());
    }
    
    /*
     * Simple faster version of time parser (no error checking)
     */
    int toJavaParsing(SfBuffer valueSource) {
        // Scans the characters once. Digits accumulate into the field selected by state, the first
        // ':' switches from hours to minutes and the second to seconds, and '.', a third ':' or
        // any other character ends the scan. Example: "13:05:09.250" gives 13*3600 + 5*60 + 9 =
        // 47109.
        int hour = 0;
        int minute = 0;
        int second = 0;
        int state = 104; // 'h': reading hours
        
        int pos = 0;
        while (pos < valueSource.getLength()) {
            // The buffer's backing array is read directly; only indexes below getLength hold the
            // current value, because the array is reused and usually longer.
            char c = valueSource.getArray()[pos++];
            if (c == '.') {
                break;
            }
            if (c == ':') {
                if (state == 104) {
                    state = 109; // 'm': reading minutes
                    continue;
                } else if (state == 109) {
                    state = 115; // 's': reading seconds
                    continue;
                }
            } else {
                if (c >= '0' && c <= '9') {
                    switch (state) {
                        case 104:
                            hour = hour * 10 + c - '0';
                            continue;
                        case 109:
                            minute = minute * 10 + c - '0';
                            continue;
                        default:
                            second = second * 10 + c - '0';
                            continue;
                    }
                }
            }
            break;
        }
        
        // Parts that were never reached stay 0, so "7" gives 25200 and "07:30" gives 27000; the
        // fields are not range-checked.
        return hour * 3600 + minute * 60 + second;
    } 
    
    /** {@inheritDoc} */
    @Override
    public NameValuePair toNative(Object obj, SfMetaField metaField,
            SfAccessorContext context) {
        return super.toNative(TimeValues.format((TimeValue) obj), metaField, context);
    }
    
    /** {@inheritDoc} */
    @Override
    public Object toQuery(Object obj, SfMetaField metaField, SfAccessorContext context) {
        String s = TimeValues.format((TimeValue) obj);
        StringBuilder sb = new StringBuilder(s);
        // Example: if format yields "10:15:00", the query literal is "10:15:00Z".
        sb.append('Z');
        return sb.toString();
    }
    
    /** {@inheritDoc} */
    @Override
    public TimeValue toJavaFromBulk(Object obj, SfMetaField metaField,
            SfAccessorContext context) {
        if (obj == null) 
            return null;
        
        try {
            String valueStr = (String)obj;
            // truncate milliseconds
            int idx = valueStr.indexOf('.');
            // With idx > 0, a string that starts with '.' is left whole; "08:00:00.123" is cut to
            // "08:00:00".
            if (idx > 0) {
                valueStr = valueStr.substring(0, idx);
            }
            return TimeValues.parse(valueStr);
        }
        catch (java.lang.NumberFormatException e1) {
            // Only NumberFormatException is wrapped with code 458; a non-String obj fails at the
            // cast with its own exception.
            throw ErrorFactory.newException(null, e1, 458);
        }
    }
    
    
}
