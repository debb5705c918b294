/*
 * Converts date-time values between ISO 8601 UTC text and TimestampValue. Incoming XML and bulk
 * text is parsed by Instant.parse into whole epoch seconds, paired with the session client time
 * zone's offset at that instant. Outgoing values for native fields, queries, bulk and toString are
 * written by Instant.toString and must have zero nanoseconds. Default values use a
 * DATETIMEVALUE('yyyy-MM-dd HH:mm:ss') literal in UTC.
 */
package com.welrovo.jdbc.sforce.adapter;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.sforce.phoenix.api.type.TimestampValue;
import com.welrovo.jdbc.sforce.phoenix.api.type.ValueFactory;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.TimeZone;

public class SfAccessorTimestamp extends SfAccessor<TimestampValue>
{
        /** Handle to instance */
        public static final SfAccessor<TimestampValue>    instance                   = new SfAccessorTimestamp ();

        @Override
        public TimestampValue toJava(Object obj, SfMetaField metaField, SfAccessorContext context) 
        {
            SfBuffer valueSource = ((SfBuffer) obj).parse(context.reader);
            if (valueSource == null) {
               return null;
            }

            // Parse the date string according to ISO 8601 and extract its utc time
            return toJavaFromIso8601(valueSource.toString(), context.session);
        }

        /** {@inheritDoc} */
        @Override
        public NameValuePair toNative(Object obj, SfMetaField metaField, SfAccessorContext context)
        {
            String value = toStringIso8601((TimestampValue) obj);
            // The name/value pair is built here from the field name and the ISO text, not through
            // SfAccessor.toNative as in the other accessors.
            return new BasicNameValuePair(metaField.getName(), value);
        }
        
        /** {@inheritDoc} */
        @Override
        public Object toQuery(Object obj, SfMetaField metaField, SfAccessorContext context) {
            return toStringIso8601((TimestampValue) obj);
        }
        
        
        /** {@inheritDoc} */
        @Override
        String formatValueForDefaultValue(Object obj, SfMetaField metaField, SfAccessorContext context) {
            // A new formatter is created on each call: SimpleDateFormat is not thread-safe, and
            // this accessor is shared through instance.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            
            // Nanoseconds are not used here. Example: epoch seconds 86400 formats as "1970-01-02
            // 00:00:00", giving DATETIMEVALUE('1970-01-02 00:00:00').
            long utcTime = ((TimestampValue) obj).getEpochSeconds() * 1000L;
            String ts = df.format(new Date(utcTime));
            return "DATETIMEVALUE('" + ts + "')";
        }

        /**
         * @param utcTime an utc time
         * @return a formatted date from utc time.
         */
        static String formatValueFromUtcTime(long utcTime) {
            // Example: 0 gives "1970-01-01T00:00:00Z", and a nonzero millisecond part adds a
            // fraction, so 500 gives "1970-01-01T00:00:00.500Z".
            return Instant.ofEpochMilli(utcTime).toString();
        }

        /** {@inheritDoc} */
        @Override
        public Object toNativeForBulk(Object javaValue, SfMetaField metaField, SfAccessorContext context)
        {
            return toStringIso8601((TimestampValue) javaValue);
        }


        /** {@inheritDoc} */
        @Override
        public String toString(Object value, SfMetaField metaField, SfAccessorContext context)
        {
            return (value == null) ? "<NULL>" : toStringIso8601((TimestampValue) value);
        }
        
        /**
         * for bulk
         */
        @Override
        public TimestampValue toJavaFromBulk(Object obj, SfMetaField metaField, SfAccessorContext context)
        {
            if (obj == null)
            {
                return null;
            }

            return toJavaFromIso8601((String)obj, context.session);
        }

        private static String toStringIso8601(TimestampValue timeStamp)
        {
            // Only whole seconds can be written; any fractional part raises error 9533 instead of
            // being rounded or dropped.
            if (timeStamp.getNanos() != 0) {
                throw ErrorFactory.error (9533);
            }
            // Example: epoch seconds 0 gives "1970-01-01T00:00:00Z"; Instant.toString always
            // writes UTC with a trailing Z.
            return Instant.ofEpochSecond(timeStamp.getEpochSeconds()).toString();
        }

        private static TimestampValue toJavaFromIso8601(String isoString, SfSession session)
        {
            Instant instant;
            try {
                // Instant.parse expects ISO instant text, and getEpochSecond drops any sub-second
                // digits, so a trailing ".750" is lost.
                instant = Instant.parse(isoString);
                long epochSeconds = instant.getEpochSecond();
                // TimeZone.getOffset takes and returns milliseconds, hence the multiplication and
                // division by 1000; e.g. an offset of 3600000 ms becomes 3600 seconds.
                return ValueFactory.makeTimestamp (epochSeconds, 0,
                       session.getClientTimeZone().getOffset(epochSeconds * 1000) / 1000);
            } catch (DateTimeParseException e) {
                // Unparseable text is wrapped with code 458 using the session's error context.
                throw ErrorFactory.newException(session.errorContext, e, 458);
            }
        }
        
}
