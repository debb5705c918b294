package com.welrovo.jdbc.mongodb.phoenix.api.type;

import com.welrovo.jdbc.mongodb.phoenix.sql.types.LongIntPair;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Fixed-layout formatting and parsing of SQL date, time and timestamp texts
 * (yyyy-MM-dd, HH:mm:ss, yyyy-MM-dd HH:mm:ss.fffffffff). Formatting writes into a caller's char
 * buffer with the caller's calendar, which sets the zone; callers hold the locks.
 */
public final class DateTimeFormatter {

    private DateTimeFormatter() {
    }

    /**
     * Writes value as exactly width decimal digits, zero-padded on the left, e.g. 7 at width 2
     * gives "07"; returns the position after them.
     */
    private static int put(char[] buf, int p, int value, int width) {
        for (int i = width - 1; i >= 0; i--) {
            buf[p + i] = (char) ('0' + value % 10);
            value /= 10;
        }
        return p + width;
    }

    private static int putDate(char[] buf, int p, Calendar cal) {
        p = put(buf, p, cal.get(Calendar.YEAR), 4);
        buf[p++] = '-';
        // Calendar months count from 0, so January is written as 01.
        p = put(buf, p, cal.get(Calendar.MONTH) + 1, 2);
        buf[p++] = '-';
        return put(buf, p, cal.get(Calendar.DAY_OF_MONTH), 2);
    }

    private static int putTime(char[] buf, int p, Calendar cal) {
        p = put(buf, p, cal.get(Calendar.HOUR_OF_DAY), 2);
        buf[p++] = ':';
        p = put(buf, p, cal.get(Calendar.MINUTE), 2);
        buf[p++] = ':';
        return put(buf, p, cal.get(Calendar.SECOND), 2);
    }

    /** The date of the instant, yyyy-MM-dd. */
    public static String format(long millis, GregorianCalendar cal, char[] buf) {
        // buf needs at least 10 chars; the zone of cal decides which day the instant falls on.
        cal.setTimeInMillis(millis);
        return new String(buf, 0, putDate(buf, 0, cal));
    }

    /** The time of day of the instant, HH:mm:ss.SSS. */
    public static String formatWithFraction(long millis, GregorianCalendar cal, char[] buf) {
        cal.setTimeInMillis(millis);
        // buf needs at least 12 chars for HH:mm:ss.SSS.
        int p = putTime(buf, 0, cal);
        buf[p++] = '.';
        p = put(buf, p, cal.get(Calendar.MILLISECOND), 3);
        return new String(buf, 0, p);
    }

    /** The time of day of the instant, HH:mm:ss, followed by .SSS only when there are millis. */
    public static String formatMillis(long millis, GregorianCalendar cal, char[] buf) {
        cal.setTimeInMillis(millis);
        int p = putTime(buf, 0, cal);
        int ms = cal.get(Calendar.MILLISECOND);
        // Whole seconds leave out the fraction: 12:30:00, not 12:30:00.000.
        if (ms != 0) {
            buf[p++] = '.';
            p = put(buf, p, ms, 3);
        }
        return new String(buf, 0, p);
    }

    private static int digits(String s, int from, int count) {
        // Text that is too short fails here with the same message, not an index error.
        if (from + count > s.length())
            throw new IllegalArgumentException("Invalid date/time value: " + s);
        int v = 0;
        for (int i = from; i < from + count; i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9')
                throw new IllegalArgumentException("Invalid date/time value: " + s);
            v = v * 10 + (c - '0');
        }
        return v;
    }

    /** Seconds since midnight of a HH:mm:ss text; the calendar is used for its zone. */
    public static int toEpochSeconds(String time, GregorianCalendar cal) {
        String t = time.trim();
        int h = digits(t, 0, 2);
        int m = digits(t, 3, 2);
        int s = t.length() > 5 ? digits(t, 6, 2) : 0;
        if (h > 23 || m > 59 || s > 59)
            throw new IllegalArgumentException("Invalid time value: " + time);
        // Clears earlier fields, then reads the time on 1970-01-01 in the calendar's zone: in UTC,
        // 01:02:03 gives 3723; at UTC+1, 01:00:00 gives 0.
        cal.clear();
        cal.set(1970, Calendar.JANUARY, 1, h, m, s);
        return (int) (cal.getTimeInMillis() / 1000);
    }

    /**
     * Parses yyyy-MM-dd[( |T)HH:mm[:ss[.fffffffff]]][Z] in UTC into seconds since the epoch and
     * nanos.
     */
    public static LongIntPair parseTimestamp(String text) {
        long[] r = parse(text);
        return new LongIntPair(r[0], (int) r[1]);
    }

    /** Same text as parseTimestamp, as a timestamp value. */
    public static TimestampValue parseTime(String text) {
        long[] r = parse(text);
        return NumberFactory.timestampOfSecondsAndNanos(r[0], (int) r[1]);
    }

    private static long[] parse(String text) {
        String s = text.trim();
        // A trailing Z is dropped; the text is read as UTC with or without it.
        if (s.endsWith("Z") || s.endsWith("z"))
            s = s.substring(0, s.length() - 1);
        int y = digits(s, 0, 4);
        if (s.length() < 10 || s.charAt(4) != '-' || s.charAt(7) != '-')
            throw new IllegalArgumentException("Invalid timestamp value: " + text);
        int mo = digits(s, 5, 2);
        int d = digits(s, 8, 2);
        int h = 0, mi = 0, sec = 0, nanos = 0;
        if (s.length() > 10) {
            char sep = s.charAt(10);
            if (sep != ' ' && sep != 'T' && sep != 't')
                throw new IllegalArgumentException("Invalid timestamp value: " + text);
            h = digits(s, 11, 2);
            mi = digits(s, 14, 2);
            if (s.length() > 16)
                sec = digits(s, 17, 2);
            // Only the first nine fraction digits count, and shorter fractions are scaled up, e.g.
            // .5 gives 500000000 nanos.
            if (s.length() > 20 && s.charAt(19) == '.') {
                String f = s.substring(20);
                int len = Math.min(f.length(), 9);
                nanos = digits(f, 0, len);
                for (int i = len; i < 9; i++)
                    nanos *= 10;
            }
        }
        // The day is only checked against 31; LocalDate.of then throws DateTimeException for a day
        // past the month's end, e.g. 02-30.
        if (mo < 1 || mo > 12 || d < 1 || d > 31 || h > 23 || mi > 59 || sec > 59)
            throw new IllegalArgumentException("Invalid timestamp value: " + text);
        long days = java.time.LocalDate.of(y, mo, d).toEpochDay();
        // Long arithmetic; e.g. 1970-01-02 00:00:01 gives 86401 seconds.
        return new long[] { days * 86400L + h * 3600L + mi * 60L + sec, nanos };
    }
}
