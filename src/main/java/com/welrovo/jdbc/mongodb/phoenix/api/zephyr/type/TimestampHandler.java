/*
 * Converts between timestamp strings and `TimestampValue`, and owns the `SimpleDateFormat` cache
 * that `DateHandler` also uses. Parsing runs from `parseValue` into `parseTimestamp`, which
 * branches on the column formatting. ISO/SQL/empty text goes to `DateFieldParser` field parsing,
 * HTTP text to `parseHttpDate`, epoch text to scaled parsing, and any other pattern to a cached
 * `SimpleDateFormat`. Formatting maps each formatting constant to a pattern and goes through
 * `formatWithPattern`. Every cache access must hold the lock on `formatCache`, because `getFormat`
 * reads and fills the map without locking and the cached formats are mutable.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.type.StringConverter;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimestampValue;
import com.welrovo.jdbc.mongodb.phoenix.convert.DateFieldParser;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;

import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class TimestampHandler extends AbstractTypeConverter {

    /**
     * Shared stateless instance; per-call state comes from the arguments, the current `Session`,
     * or the locked `formatCache`.
     */
    public static final TimestampHandler INSTANCE = new TimestampHandler();

    // ISO 8601 pattern
    static final String TIMESTAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    static final String HTTP_DATE_PATTERN = "EEE, dd MMM yyyy HH:mm:ss z";

    // Guarded by synchronizing on the map itself
    static final Map<String, SimpleDateFormat> formatCache = new HashMap<String, SimpleDateFormat>();

    /**
     * A `ParseException` yields null when either the column or its native type allows ignoring
     * errors, and otherwise becomes a field syntax error. `parseTimestamp` may also return null by
     * itself.
     */
    public TimestampValue parseValue(Object value, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        try {
            return parseTimestamp((String) value, column.getSqlType(), column.getFormatting(), column.canIgnoreError());
        } catch (ParseException e) {
            if (!column.canIgnoreError() && !column.getNativeType().isErrorIgnorable()) {
                throw ErrorFactory2.fieldSyntaxError(session, column, e, null);
            }
        }
        return null;
    }

    /**
     * ISO, SQL and SQL-literal formatting all write the full ISO pattern with zone offset, and
     * HTTP writes the HTTP pattern. Any other formatting string, epoch included, is passed through
     * and handled in `formatWithPattern`.
     */
    public Object formatNative(TimestampValue value, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        String pattern = column.getFormatting();
        if (pattern == BaseType.FORMAT_ISO || pattern == BaseType.FORMAT_SQL_LITERAL || pattern == BaseType.FORMAT_SQL) {
            pattern = TIMESTAMP_PATTERN;
        } else if (pattern == BaseType.FORMAT_HTTP) {
            pattern = HTTP_DATE_PATTERN;
        }

        return formatWithPattern(value, pattern);
    }

    public Object formatQuery(TimestampValue value, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        String pattern = column.getFormatting();
        // The literal pattern is replaced first; the new string is none of the constants, so the
        // checks below leave it alone and the output has the shape
        // `datetime'yyyy-MM-ddTHH:mm:ss.SSS'`.
        if (pattern == BaseType.FORMAT_SQL_LITERAL) {
            pattern = "'datetime'''yyyy-MM-dd'T'HH:mm:ss.SSS''";
        }
        if (pattern == BaseType.FORMAT_SQL) {
            pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        } else if (pattern == BaseType.FORMAT_ISO) {
            pattern = TIMESTAMP_PATTERN;
        } else if (pattern == BaseType.FORMAT_HTTP) {
            pattern = HTTP_DATE_PATTERN;
        }

        return formatWithPattern(value, pattern);
    }

    public String formatDisplay(TimestampValue value, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        return StringConverter.toDisplayString(value);
    }

    /**
     * Returns null when field parsing finds nothing, or when a custom pattern fails and
     * `ignoreErrors` is set; other custom-pattern failures are rethrown.
     */
    public static TimestampValue parseTimestamp(String value, int type, String pattern, boolean ignoreErrors)
            throws ParseException
    {
        long timestamp;
        if (pattern == null || pattern.isEmpty() || pattern == BaseType.FORMAT_ISO || pattern == BaseType.FORMAT_SQL_LITERAL
                || pattern == BaseType.FORMAT_SQL) {
            // Passes 1 for `Types.DATE` columns and 3 otherwise; the three returned longs become
            // the same three `fromSeconds` arguments built at the end of this method.
            long[] tv = DateFieldParser.parseFields(value, (type == Types.DATE) ? 1 : 3, 0);
            if (tv == null) {
                return null;
            }
            return NumberFactory.fromSeconds(tv[0], (int) tv[1], (int) tv[2]);
        } else if (pattern == BaseType.FORMAT_HTTP) {
            timestamp = parseHttpDate(value);
        } else if (pattern == BaseType.FORMAT_EPOCH) {
            timestamp = DateFieldParser.parseScaled(value, 1000);
        } else {
            synchronized (formatCache) {
                SimpleDateFormat sdf = getFormat(pattern);
                try {
                    timestamp = sdf.parse(value).getTime();
                    // For DATE columns the parsed milliseconds are returned straight away,
                    // skipping the offset split below.
                    if (type == Types.DATE) {
                        return NumberFactory.fromMillis(timestamp);
                    }
                } catch (ParseException e) {
                    if (ignoreErrors) {
                        return null;
                    }
                    throw e;
                }
            }
        }

        // Splits the millis, e.g. 1500 gives millis 500 and seconds 1. For negative times the
        // millis stay in 0-999 and the seconds round down, e.g. -1500 gives millis 500 and seconds -2.
        int millis = (int) (((timestamp % 1000) + 1000) % 1000);
        long seconds = (timestamp - millis) / 1000;

        // The session calendar's zone offset at that instant, in seconds, is taken off the seconds
        // and passed along as the third argument. For example, millis 7,200,500 with a +3600 s
        // offset gives seconds 3600, nanos 500,000,000 and offset 3600. With no current session
        // the offset is 0.
        int secondsOffset = 0;
        Session session = Session.currentSession();
        if (session != null) {
            secondsOffset = session.calendarOverride.getTimeZone().getOffset(timestamp) / 1000;
        }

        return NumberFactory.fromSeconds(seconds - secondsOffset, millis * 1000000, secondsOffset);
    }

    /**
     * A `TimestampValue` becomes a `java.sql.Timestamp`: whole seconds times 1000, then `setNanos`
     * restores the fraction. Epoch output is that millisecond count as text; any other value must
     * already be a `Timestamp` in the epoch case.
     */
    static String formatWithPattern(Object value, String pattern) throws IllegalArgumentException {
        if (value instanceof TimestampValue) {
            TimestampValue tv = (TimestampValue) value;
            Timestamp ts = new Timestamp(tv.getSeconds() * 1000L);
            ts.setNanos(tv.getNanos());
            value = ts;
        }
        if (pattern == BaseType.FORMAT_EPOCH) {
            return Long.toString(((Timestamp) value).getTime());
        } else {
            synchronized (formatCache) {
                SimpleDateFormat format = getFormat(pattern);
                return format.format(value);
            }
        }
    }

    /**
     * Callers must hold the `formatCache` lock. It builds one format per distinct pattern string
     * on first use, set to `StringUtils.DEFAULT_TIME_ZONE`, so `DateHandler` parses in that zone
     * too.
     */
    static SimpleDateFormat getFormat(String pattern) {
        SimpleDateFormat format = formatCache.get(pattern);
        if (format == null) {
            format = new SimpleDateFormat(pattern);
            format.setTimeZone(StringUtils.DEFAULT_TIME_ZONE);
            formatCache.put(pattern, format);
        }
        return format;
    }

    /**
     * Exactly eight characters: two-digit hour starting 0–2, minutes and seconds 00–59.
     */
    private static final Pattern TIME_PATTERN = Pattern.compile("[012][0-9]:[0-5][0-9]:[0-5][0-9]");
    /**
     * Day names in short and long forms, matched case-sensitively; only key presence is checked.
     */
    private static final Map<String, Integer> dayOfWeekIndex = new HashMap<String, Integer>();
    /**
     * Month names in short and long forms mapped to 1–12; `parseHttpDate` subtracts 1 for
     * `Calendar`.
     */
    private static final Map<String, Integer> monthIndex = new HashMap<String, Integer>();
    static {
        dayOfWeekIndex.put("Sun", 0);
        dayOfWeekIndex.put("Sunday", 0);
        dayOfWeekIndex.put("Mon", 1);
        dayOfWeekIndex.put("Monday", 1);
        dayOfWeekIndex.put("Tue", 2);
        dayOfWeekIndex.put("Tuesay", 2);
        dayOfWeekIndex.put("Wed", 3);
        dayOfWeekIndex.put("Wednesday", 3);
        dayOfWeekIndex.put("Thu", 4);
        dayOfWeekIndex.put("Thursday", 4);
        dayOfWeekIndex.put("Fri", 5);
        dayOfWeekIndex.put("Friday", 5);
        dayOfWeekIndex.put("Sat", 6);
        dayOfWeekIndex.put("Saturday", 6);

        monthIndex.put("Jan", 1);
        monthIndex.put("January", 1);
        monthIndex.put("Feb", 2);
        monthIndex.put("February", 2);
        monthIndex.put("Mar", 3);
        monthIndex.put("March", 3);
        monthIndex.put("Apr", 4);
        monthIndex.put("April", 4);
        monthIndex.put("May", 5);
        monthIndex.put("Jun", 6);
        monthIndex.put("June", 6);
        monthIndex.put("Jul", 7);
        monthIndex.put("July", 7);
        monthIndex.put("Aug", 8);
        monthIndex.put("August", 8);
        monthIndex.put("Sep", 9);
        monthIndex.put("September", 9);
        monthIndex.put("Oct", 10);
        monthIndex.put("October", 10);
        monthIndex.put("Nov", 11);
        monthIndex.put("November", 11);
        monthIndex.put("Dec", 12);
        monthIndex.put("December", 12);
    }

    /**
     * Accepts two layouts: `Day, DD Mon YYYY HH:MM:SS Zone` and the reversed `Day Mon DD HH:MM:SS
     * YYYY [Zone]`. A month name right after the day name selects the reversed layout. A missing
     * zone means UTC, and seconds are whole with milliseconds zero.
     */
    static long parseHttpDate(String rawValue) throws ParseException
    {
        Integer hour = null;
        Integer minute = null;
        Integer second = null;

        Integer day = null;
        Integer month = null;
        Integer year = null;

        String timeZone = null;

        // Padding keeps lookups past the last group in bounds
        String safeValue = 
            (rawValue.trim() + " . . . . . . . . . ."); 
        // Splitting on `-`, `,` and space leaves empty tokens where separators repeat (`, ` gives
        // one), which is why each step skips empty tokens first.
        String[] components = (safeValue).split("[-, ]");
        int index = 0;
        // The first token must exactly match a known day name; leading blanks were trimmed.
        if (!dayOfWeekIndex.containsKey(components[index++])) {
            throw new ParseException("Cannot find day of week at start of value", 0);
        }

        while (components[index].isEmpty()) {
            index += 1;
        }
        boolean reverseMode = monthIndex.containsKey(components[index]);
        if (reverseMode) {
            month = monthIndex.get(components[index++]);
            while (components[index].isEmpty()) {
                index += 1;
            }

            // `parseDigits` returns null for non-digit text; the day and month range check below
            // rejects that.
            day = parseDigits(components[index++]);
        } else {
            day = parseDigits(components[index++]);

            while (components[index].isEmpty()) {
                index += 1;
            }

            month = monthIndex.get(components[index++]);
        }
        while (components[index].isEmpty()) {
            index += 1;
        }

        if (reverseMode) {
            if (!TIME_PATTERN.matcher(components[index]).matches()) {
                throw new ParseException("Expected HH:MM:SS at group", index);
            }
            hour = parseDigits(components[index].substring(0, 2));
            minute = parseDigits(components[index].substring(3, 5));
            second = parseDigits(components[index].substring(6, 8));
            index += 1;

            while (components[index].isEmpty()) {
                index += 1;
            }

            year = parseDigits(components[index++]);
        } else {
            year = parseDigits(components[index++]);
            // Two-digit years are widened in this layout only: 00–68 map to 2000–2068 and 69–99 to
            // 1969–1999, so 94 becomes 1994.
            if (year < 100) {
                year += (year < 69) ? 2000 : 1900;
            }

            while (components[index].isEmpty()) {
                index += 1;
            }
            if (!TIME_PATTERN.matcher(components[index]).matches()) {
                throw new ParseException("Expected HH:MM:SS at group", index);
            }

            hour = parseDigits(components[index].substring(0, 2));
            minute = parseDigits(components[index].substring(3, 5));
            second = parseDigits(components[index].substring(6, 8));
            index += 1;
        }

        if (hour == null || minute == null || second == null) {
            throw new ParseException("HH:MM:SS portion of timestamp not formatted properly", 0);
        }
        // The year must be 1–9999, the day 1–31 and the month 1–12; the day is not checked against
        // the month's length.
        if (year == null || year < 1 || year > 9999) {
            throw new ParseException("Year portion of timestamp not formatted properly", 0);
        }
        if (day == null || day < 1 || day > 31 || month == null || month < 1 || month > 12) {
            throw new ParseException("Day/Month portion of timestamp not formatted properly", 0);
        }

        while (components[index].isEmpty()) {
            index += 1;
        }
        // When no zone was given, this token is one of the `.` padding tokens, which maps to UTC.
        // `TimeZone.getTimeZone` treats an unknown ID as GMT.
        String timeZoneCode = components[index];
        timeZone = (!timeZoneCode.equals(".")) ? timeZoneCode : null;
        if (timeZone == null) {
            timeZone = "UTC";
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(timeZone));
        // Clearing to epoch 0 first leaves the millisecond field at zero, because `set(...)` below
        // does not touch it.
        calendar.setTimeInMillis(0L);
        calendar.set(
            year.intValue(), month.intValue() - 1, day.intValue(),
            hour.intValue(), minute.intValue(), second.intValue());
        return calendar.getTimeInMillis();
    }

    /**
     * Reads an unsigned decimal number. Any non-digit gives null, and an empty string gives 0.
     */
    private static Integer parseDigits(String value) {
        int decvalue = 0;
        for (int index = 0; index < value.length(); ++index) {
            char ch = value.charAt(index);
            if (ch >= '0' && ch <= '9') {
                decvalue = (decvalue * 10) + (ch - '0');
            } else {
                return null;
            }
        }
        return decvalue;
    }

    @Override
    public Object asQuery(Object value, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        return formatQuery((TimestampValue) value, column, session);
    }

    @Override
    public Object asNative(Object value, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        return formatNative((TimestampValue) value, column, session);
    }

    @Override
    public String toString(Object value, Object column, Object session) throws ConversionException {
        return formatDisplay((TimestampValue) value, (BaseColumn) column, (AbstractPhoenixSession) session);
    }

    @Override
    public Object toQuery(Object value, Object column, Object session) throws ConversionException {
        return formatQuery((TimestampValue) value, (BaseColumn) column, (AbstractPhoenixSession) session);
    }

    @Override
    public Object toNative(Object value, Object column, Object session) throws ConversionException {
        return formatNative((TimestampValue) value, (BaseColumn) column, (AbstractPhoenixSession) session);
    }

    @Override
    public Object toJava(Object value, Object column, Object session) throws ConversionException {
        // The only inbound path: it parses text into a `TimestampValue`, while the other overrides
        // cast and format.
        return parseValue(value, (BaseColumn) column, (AbstractPhoenixSession) session);
    }
}
