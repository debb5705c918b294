/*
 * Converts column values between strings and `TimestampValue` for date-only columns. `parseDate`
 * reads the column's formatting and picks a parse route. Epoch text is read as milliseconds. Any
 * other text goes through a `SimpleDateFormat` from `TimestampHandler`'s shared cache, held under
 * that cache's lock, and is then cut back to midnight in the session calendar. On output,
 * `formatQuery` writes `yyyy-MM-dd` (wrapped as a `date'…'` literal when asked), `formatNative`
 * uses `DateTimeFormatter` with the session's calendar and buffer, and the generic `as*`/`to*`
 * overrides only cast and delegate.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DateTimeFormatter;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.type.StringConverter;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimeUtil;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimestampValue;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateHandler extends AbstractTypeConverter {

    /**
     * Shared stateless instance; all per-call state comes from the arguments or the current
     * `Session`.
     */
    public static final DateHandler INSTANCE = new DateHandler();

    /**
     * `SimpleDateFormat` keeps mutable parse state, so every use of this shared instance is
     * wrapped in `synchronized (dateFormat)`; no time zone is set, so it formats in the JVM
     * default zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Expects `value` to be a `String` (it is cast). It returns null only when parsing fails and
     * the column allows ignoring errors; other parse failures become a field syntax error.
     */
    public TimestampValue parseDate(Object value, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        long timestamp;
        String pattern = column.getFormatting();
        // Formatting constants are compared by reference, so only the `BaseType` constant objects
        // select these branches, not equal strings built elsewhere.
        if (pattern == BaseType.FORMAT_EPOCH) {
            // Value is given as epoch milliseconds
            timestamp = Long.valueOf((String) value);
        } else  {
            // FORMAT_SQL_LITERAL is handled by its own branch; without the keyword prefix it is
            // parsed as a plain date.
            if (pattern == null || pattern.isEmpty() || pattern == BaseType.FORMAT_ISO
                    || pattern == BaseType.FORMAT_SQL) {
                pattern = "yyyy-MM-dd";
            } else if (pattern == BaseType.FORMAT_SQL_LITERAL) {
                String s = (String) value;
                pattern = "yyyy-MM-dd";
                if (s != null && s.startsWith("date")) {
                    // Quoted pattern text that matches the literal `date'` prefix, the
                    // `yyyy-MM-dd` fields, then a closing single quote.
                    pattern = "'date'''yyyy-MM-dd''";
                }
            }

            // Locks the same map that `TimestampHandler` locks, because `getFormat` hands out one
            // shared `SimpleDateFormat` per pattern.
            synchronized (TimestampHandler.formatCache) {
                SimpleDateFormat format = TimestampHandler.getFormat(pattern);
                try {
                    timestamp = format.parse((String) value).getTime();
                } catch (ParseException e) {
                    if (column.canIgnoreError()) {
                        return null;
                    }
                    throw ErrorFactory2.fieldSyntaxError(session, column, e, null);
                }
            }

            // The parsed instant is cut back to hour, minute and second zero in the session
            // calendar's zone, so a time-of-day part in the input is dropped; the epoch branch
            // skips this step and keeps the raw milliseconds.
            GregorianCalendar gc = Session.currentSession().getGregorianCalendar();
            gc.clear();
            gc.setTimeInMillis(timestamp);
            gc.set(Calendar.HOUR_OF_DAY, 0);
            gc.set(Calendar.MINUTE, 0);
            gc.set(Calendar.SECOND, 0);
            gc.add(Calendar.MILLISECOND, 0);
            timestamp = gc.getTimeInMillis();
        }

        return NumberFactory.fromMillis(timestamp);
    }

    public String formatNative(TimestampValue value, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        return formatTimestamp(value);
    }

    /**
     * Takes its pattern from the column's native type, not from the column. A null value becomes
     * the text `null` for the SQL formats and an empty string for every other format.
     */
    public String formatQuery(TimestampValue value, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        String pattern = column.getNativeType().getFormatting();
        if (value == null) {
            if (pattern == BaseType.FORMAT_SQL_LITERAL || pattern == BaseType.FORMAT_SQL) {
                return "null";
            } else {
                return "";
            }
        }

        if (pattern == BaseType.FORMAT_SQL_LITERAL) {
            return "date'" + formatDate(value) + '\'';
        } else {
            return formatDate(value);
        }
    }

    public String formatDisplay(TimestampValue value, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        return StringConverter.toDisplayString(value);
    }

    /**
     * `getSeconds() * 1000` drops any fractional second; only the calendar day in the JVM default
     * zone is written.
     */
    private static String formatDate(TimestampValue value) {
        Date d = new Date(value.getSeconds() * 1000L);
        synchronized (dateFormat) {
            return dateFormat.format(d);
        }
    }

    /**
     * Uses the session's calendar and a 30-char buffer from the session, and holds the buffer's
     * lock while formatting so that callers sharing that buffer do not overwrite each other.
     */
    private static String formatTimestamp(Object value) {
        long millis = TimeUtil.toMillis((TimestampValue) value);
        Session context = Session.currentSession();
        GregorianCalendar gc = context.getGregorianCalendar();
        char[] sb = context.getCharBuffer(30);
        synchronized (sb) {
            return DateTimeFormatter.format(millis, gc, sb);
        }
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
        // turn a `TimestampValue` into text.
        return parseDate(value, (BaseColumn) column, (AbstractPhoenixSession) session);
    }
}
