/*
 * Converts time-of-day values between text and TimeValue for one column. toJava parses through
 * parseTimeValue into parseTimeText, which uses DateFieldParser for the default and quoted formats
 * and a cached SimpleDateFormat for any other pattern. toNative and asNative format back as a
 * millisecond count, the default text or the pattern; toQuery and asQuery build literals for
 * quoted native types; toString uses DisplayFormat. Formats are matched by reference against
 * BaseType constants, and every use of a cached SimpleDateFormat holds the
 * TimestampHandler.formatCache lock. formatTimeValue, formatQuery and parseTimeLiteral read the
 * current Session's GregorianCalendar, and the last two also reset it.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DateTimeFormatter;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DisplayFormat;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimeUtil;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimeValue;
import com.welrovo.jdbc.mongodb.phoenix.convert.DateFieldParser;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeConverter extends AbstractTypeConverter {
    // Constants and static members
    private static final Pattern TIME_PATTERN = Pattern.compile(
            "^([0-9]{1,2}):([0-9]{1,2}):([0-9]{1,2})((?:\\.)[0-9]+)(.*)");
    /**
     * Shared instance; the converter has no instance fields.
     */
    public static final TimeConverter TIME_INSTANCE = new TimeConverter();

    /**
     * Converts an Object to a TimeValue based on the formatting of a
     * particular field.
     * 
     * @return The value, or NULL if it doesn't match the supplied format and
     *         errors may be ignored.
     * @param column
     *            The field that defines the format, precision, etc.
     * @param session
     *            Current phoenix connection.
     */
    public TimeValue parseTimeValue(Object value, BaseColumn column,
            AbstractPhoenixSession session) throws ConversionException {
        try {
            // Only the column's own canIgnoreError flag is passed down; the native type's
            // isErrorIgnorable is checked only in the catch below.
            return parseTimeText((String) value, column.getFormatting(), column.canIgnoreError());
        } catch (ParseException pe) {
            // A ParseException from parseTimeText becomes null if either ignore flag is set, and a
            // field syntax error otherwise.
            if (column.canIgnoreError()
                    || column.getNativeType().isErrorIgnorable()) {
                return null;
            }

            throw ErrorFactory2.fieldSyntaxError(session, column, pe,
                    null);
        }
    }
    
    public static TimeValue parseTimeText(String text, String format, boolean ignoreError) throws ParseException {
        // Formats are compared by reference, so only null, empty or these BaseType constants pick
        // the fixed-field parser; an equal string from anywhere else is used as a SimpleDateFormat
        // pattern.
        if (format == null || format.isEmpty() || format == BaseType.DEFAULT_FORMAT
                || format == BaseType.MILLIS_FORMAT || format == BaseType.QUOTED_TYPED_FORMAT
                || format == BaseType.QUOTED_FORMAT) {
            long time[] = DateFieldParser.parseFields(text, 2, 0);
            // The first three entries of the parsed array go to timeFromFields, each narrowed to
            // int.
            return NumberFactory.timeFromFields((int) time[0], (int) time[1], (int) time[2]);
        }

        long millis;
        // SimpleDateFormat is not designed for concurrent use, so the cache lookup and the parse
        // both run under the cache's lock.
        synchronized (TimestampHandler.formatCache) {
            SimpleDateFormat sdf = TimestampHandler.getFormat(format);
            // The modulus drops whole days: a parse result of 90,000,000 ms keeps 3,600,000, which
            // is one hour.
            try {
                // keep only the time of day in milliseconds
                millis = sdf.parse(text).getTime()
                        % (24 * 60 * 60 * 1000L);
            } catch (ParseException ex) {
                // Only the flag passed in decides here; the native type's setting is checked by
                // the caller.
                if (ignoreError) {
                    return null;
                }

                throw ex;
            }
        }
        return NumberFactory.timeFromMillis(millis);
    }

    /**
     * Native form of a time value, following the column's formatting.
     * 
     * @param s
     *            The time value.
     * @param column
     *            The field that defines the format, precision, etc.
     * @param session
     *            Current phoenix connection.
     */
    public Object formatTimeValue(TimeValue s, BaseColumn column,
            AbstractPhoenixSession session) throws ConversionException {
        long millis = TimeUtil.toMillis(s);
        String pattern = column.getFormatting();

        // MILLIS_FORMAT writes the millisecond count as plain decimal text.
        if (pattern == BaseType.MILLIS_FORMAT) {
            return Long.toString(millis);
        } else if (pattern == null || pattern.isEmpty()
                || pattern == BaseType.DEFAULT_FORMAT || pattern == BaseType.QUOTED_TYPED_FORMAT
                || pattern == BaseType.QUOTED_FORMAT) {
            // DateTimeFormatter writes into a 30-char buffer supplied by the caller and uses the
            // current Session's calendar, not the session argument.
            char[] appendBuff = new char[30];
            return  DateTimeFormatter.formatMillis(millis,
                    Session.currentSession().getGregorianCalendar(), appendBuff);
        }

        // Any other pattern formats the TimeValue object itself with the cached SimpleDateFormat,
        // under the same lock used for parsing.
        synchronized (TimestampHandler.formatCache) {
            return TimestampHandler.getFormat(pattern).format(s);
        }
    }

    /**
     * Zero-pads to two digits: 5 becomes "05" and 12 stays "12". The inputs are hour, minute or
     * second fields.
     */
    private static String padTwoDigits(int value) {
        if (value <= 9) {
            return "0" + value;
        }

        return Integer.toString(value);
    }

    /**
     * Pads millisecond fields to three digits: 7 becomes "007", 45 becomes "045" and 120 stays as
     * it is.
     */
    private static String padThreeDigits(int value) {
        if (value <= 9) {
            return "00" + value;
        } else if (value <= 99) {
            return "0" + value;
        }

        return Integer.toString(value);
    }

    // query representation of a time value, depending on the native type's
    // formatting
    public Object formatQuery(TimeValue value, BaseColumn column,
            AbstractPhoenixSession session) throws ConversionException {
        // A null value gives the unquoted word null, whatever the column's format.
        if (value == null) {
            return "null";
        }

        // setTimeInMillis below changes the session's shared calendar, and that calendar's time
        // zone decides the hour that is printed.
        GregorianCalendar gc = Session.currentSession()
                .getGregorianCalendar();
        // QUOTED_TYPED_FORMAT wraps the text in time'...', while QUOTED_FORMAT gives the bare
        // text. For example, 13:05:09.042 becomes time'13:05:09.042' or 13:05:09.042.
        boolean isTime = (column.getNativeType().getFormatting() == BaseType.QUOTED_TYPED_FORMAT);
        if (isTime || column.getNativeType().getFormatting() == BaseType.QUOTED_FORMAT) {
            StringBuilder text = new StringBuilder();
            gc.setTimeInMillis(TimeUtil.toMillis(value));

            if (isTime) {
                text.append("time'");
            }

            text.append(padTwoDigits(gc.get(Calendar.HOUR_OF_DAY))).append(':');
            text.append(padTwoDigits(gc.get(Calendar.MINUTE))).append(':');
            text.append(padTwoDigits(gc.get(Calendar.SECOND)));

            int millis = gc.get(Calendar.MILLISECOND);
            // A zero millisecond part is left out, so 13:05:09.000 prints as 13:05:09.
            if (millis > 0) {
                text.append('.').append(padThreeDigits(millis));
            }

            if (isTime) {
                text.append('\'');
            }

            return text.toString();
        }
        // Other native formats use the default formatting with the calendar already fetched.
        char[] appendBuff = new char[30];
        return DateTimeFormatter.formatMillis(TimeUtil.toMillis(value),
                gc, appendBuff);
    }

    /**
     * Format a time value for display to the user.
     * 
     * @param s
     *            The time value.
     * @param column
     *            The field that defines the format, precision, etc.
     * @param session
     *            Current phoenix connection.
     */
    public String formatDisplay(TimeValue s, BaseColumn column,
            AbstractPhoenixSession session) throws ConversionException {
        return DisplayFormat.timeToString(s);
    }

    /**
     * Parse a time literal matching TIME_PATTERN. Text that does not match is
     * read as a number of milliseconds.
     */
    static TimeValue parseTimeLiteral(String literal) {
        Long millis = null;
        int hours = 0, minutes = 0, seconds = 0, nanos = 0;
        String zone = null;

        Matcher matcher = TIME_PATTERN.matcher(literal);

        // The pattern requires a fraction after the seconds, so "1:02:03" with no fraction does
        // not match and is read by Long.valueOf as milliseconds.
        if (matcher.matches()) {
            hours = Integer.parseInt(matcher.group(1));
            minutes = Integer.parseInt(matcher.group(2));
            seconds = Integer.parseInt(matcher.group(3));

            if (matcher.groupCount() > 3) {
                // The fraction is right-padded to nine digits of nanoseconds: ".5" gives
                // 500000000, which adds 500 ms.
                nanos = Integer.parseInt(StringUtils.rightPad(matcher.group(4).substring(1), 9, '0'));
            }

            if (matcher.groupCount() > 4) {
                // Any text after the fraction is used as a zone ID for TimeZone.getTimeZone; an
                // empty tail keeps the session calendar.
                zone = matcher.group(5).isEmpty() ? null : matcher.group(5);
            }

            // Example: 1:02:03.5 gives 3,600,000 + 120,000 + 3,000 + 500 = 3,723,500 ms.
            millis = hours * 3600000L + minutes * 60000L + seconds * 1000L
                    + nanos / 1000000L;
        } else {
            // Text that does not match must be a plain long, or Long.valueOf throws
            // NumberFormatException.
            millis = Long.valueOf(literal);
        }

        Calendar cal;
        Session session = Session.currentSession();

        if (zone == null) {
            cal = session.getGregorianCalendar();
        } else {
            cal = Calendar.getInstance(TimeZone.getTimeZone(zone));
        }

        // clear() resets every field, so only the epoch date and the two fields set below remain.
        // For 3,723,500 ms, SECOND is set to 3723 and MILLISECOND to 500, and the calendar's zone
        // decides the resulting instant.
        cal.clear();
        cal.set(Calendar.YEAR, 1970);
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.SECOND, (int) (millis / 1000));
        cal.set(Calendar.MILLISECOND, (int) (millis % 1000));
        return NumberFactory.timeFromMillis(cal.getTimeInMillis());
    }

    @Override
    public Object asQuery(Object value, BaseColumn containingColumn,
            AbstractPhoenixSession session) throws ConversionException {
        // The cast limits asQuery to TimeValue or null.
        return formatQuery((TimeValue) value, containingColumn, session);
    }

    @Override
    public Object asNative(Object value, BaseColumn containingColumn,
            AbstractPhoenixSession session) throws ConversionException {
        return formatTimeValue((TimeValue) value, containingColumn, session);
    }

    @Override
    public String toString(Object value, Object containingColumn,
            Object encodingFlags) throws ConversionException {
        return formatDisplay((TimeValue) value, (BaseColumn) containingColumn,
                (AbstractPhoenixSession) encodingFlags);
    }

    @Override
    public Object toQuery(Object value, Object containingColumn,
            Object encodingFlags) throws ConversionException {
        return formatQuery((TimeValue) value, (BaseColumn) containingColumn,
                (AbstractPhoenixSession) encodingFlags);
    }

    @Override
    public Object toNative(Object value, Object containingColumn,
            Object encodingFlags) throws ConversionException {
        return formatTimeValue((TimeValue) value, (BaseColumn) containingColumn,
                (AbstractPhoenixSession) encodingFlags);
    }

    @Override
    public Object toJava(Object value, Object containingColumn,
            Object encodingFlags) throws ConversionException {
        // toJava is the parsing direction: the value must be a String, and the result is a
        // TimeValue, or null when errors are ignorable.
        return parseTimeValue(value, (BaseColumn) containingColumn,
                (AbstractPhoenixSession) encodingFlags);
    }
}
