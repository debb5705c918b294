package com.welrovo.jdbc.mongodb.phoenix.convert;

import java.math.BigDecimal;
import java.text.ParseException;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the ISO / SQL text forms of dates, times and timestamps into their fields:
 * yyyy-mm-dd, hh:mm[:ss[.fffffffff]] and yyyy-mm-dd[( |T)hh:mm[:ss[.f...]]], each with an
 * optional zone (Z, +hh, +hh:mm or +hhmm). Epoch numbers are read by parseScaled.
 */
public final class DateFieldParser {

    /** what parseFields reads: a date, a time of day, or a date with a time */
    public static final int DATE = 1;
    public static final int TIME = 2;
    public static final int TIMESTAMP = 3;

    private static final String DATE_PART = "(-?\\d{1,4})-(\\d{1,2})-(\\d{1,2})";
    /**
     * The fraction keeps at most nine digits and drops any further ones without rounding, so
     * ".1234567899" gives 123456789 ns. A comma is taken as the decimal mark too.
     */
    private static final String TIME_PART = "(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2})(?:[.,](\\d{1,9})\\d*)?)?";
    /**
     * The zone may stand after spaces. "+5", "+05", "+0530" and "+05:30" are all read; "+530" is 5
     * hours 30 minutes.
     */
    private static final String ZONE_PART = "\\s*(Z|z|[+-]\\d{1,2}(?::?\\d{2})?)?";

    /**
     * Groups 1 to 3 are the date, 4 to 7 the time and 8 the zone. A space run or a "T" separates
     * the date from the time.
     */
    private static final Pattern DATE_TEXT = Pattern.compile(DATE_PART + "(?:(?:\\s+|T)" + TIME_PART + ")?" + ZONE_PART);
    private static final Pattern TIME_TEXT = Pattern.compile(TIME_PART + ZONE_PART);

    private DateFieldParser() {
    }

    /**
     * Reads the fields of a text.
     *
     * @param text        the text; null or blank gives null
     * @param kind        DATE (a time part is ignored), TIME or TIMESTAMP
     * @param defaultZone the zone displacement in seconds of a text without a zone
     * @return for TIME: hour, minute, second, nanoseconds and zone seconds; for DATE and
     *         TIMESTAMP: seconds since the epoch, nanoseconds and zone seconds
     * @throws ParseException when the text is no value of the kind
     */
    public static long[] parseFields(String text, int kind, int defaultZone) throws ParseException {
        // Blank or null text gives null rather than an error; parseIsoTimestamp turns that null
        // into an error itself.
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String s = text.trim();
        try {
            if (kind == TIME) {
                Matcher m = TIME_TEXT.matcher(s);
                if (!m.matches()) {
                    throw new ParseException("not a time: " + text, 0);
                }
                // LocalTime.of rejects out-of-range fields such as 24:00 or 12:60 with a
                // DateTimeException, which the catch below turns into a ParseException.
                LocalTime t = LocalTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                        m.group(3) == null ? 0 : Integer.parseInt(m.group(3)), nanos(m.group(4)));
                return new long[] {t.getHour(), t.getMinute(), t.getSecond(), t.getNano(), zone(m.group(5), defaultZone)};
            }
            Matcher m = DATE_TEXT.matcher(s);
            if (!m.matches()) {
                throw new ParseException("not a " + (kind == DATE ? "date: " : "timestamp: ") + text, 0);
            }
            LocalDate d = LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)));
            LocalTime t = LocalTime.MIDNIGHT;
            // For DATE a time part is matched but ignored, while a zone after it still moves the
            // epoch seconds.
            if (kind != DATE && m.group(4) != null) {
                t = LocalTime.of(Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)),
                        m.group(6) == null ? 0 : Integer.parseInt(m.group(6)), nanos(m.group(7)));
            }
            int zone = zone(m.group(8), defaultZone);
            // For example, "1970-01-02T00:00+01:00" gives 86400 - 3600 = 82800 seconds.
            long seconds = LocalDateTime.of(d, t).toEpochSecond(ZoneOffset.ofTotalSeconds(zone));
            return new long[] {seconds, t.getNano(), zone};
        } catch (DateTimeException e) {
            ParseException pe = new ParseException(e.getMessage() + ": " + text, 0);
            pe.initCause(e);
            throw pe;
        }
    }

    /**
     * Milliseconds since the epoch of an ISO timestamp (or date) text; a text without a zone is
     * read as UTC.
     */
    public static long parseIsoTimestamp(String text) throws ParseException {
        long[] f = parseFields(text, TIMESTAMP, 0);
        if (f == null) {
            throw new ParseException("empty timestamp", 0);
        }
        // The nanoseconds are never negative, so the sum holds before the epoch as well.
        // "1969-12-31T23:59:59.5Z" gives -1000 + 500 = -500. Sub-millisecond digits are cut off.
        return f[0] * 1000L + f[1] / 1000000L;
    }

    public static long parseDateTime(String text) throws ParseException {
        return parseIsoTimestamp(text);
    }

    /**
     * A decimal number times a factor, e.g. epoch seconds "1.5" with 1000 gives 1500 milliseconds.
     *
     * @throws NumberFormatException when the text is no number
     */
    public static long parseScaled(String text, int factor) {
        // longValue drops the fraction toward zero: "1.0005" with 1000 gives 1000, and "-1.5" with
        // 1000 gives -1500.
        return new BigDecimal(text.trim()).multiply(BigDecimal.valueOf(factor)).longValue();
    }

    public static long parseNumber(String text, int factor) {
        return parseScaled(text, factor);
    }

    private static int nanos(String fraction) {
        if (fraction == null) {
            return 0;
        }
        StringBuilder digits = new StringBuilder(fraction);
        // Pads the fraction on the right to nanoseconds: "5" gives 500000000 and "123" gives
        // 123000000.
        while (digits.length() < 9) {
            digits.append('0');
        }
        return Integer.parseInt(digits.toString());
    }

    private static int zone(String zone, int defaultZone) {
        if (zone == null) {
            return defaultZone;
        }
        if (zone.equalsIgnoreCase("Z")) {
            return 0;
        }
        int sign = zone.charAt(0) == '-' ? -1 : 1;
        // The sign is dropped and any colon removed, so "+05:30" leaves "0530". The last two
        // digits are the minutes when more than two remain.
        String digits = zone.substring(1).replace(":", "");
        int hours;
        int minutes = 0;
        if (digits.length() <= 2) {
            hours = Integer.parseInt(digits);
        } else {
            hours = Integer.parseInt(digits.substring(0, digits.length() - 2));
            minutes = Integer.parseInt(digits.substring(digits.length() - 2));
        }
        // For example, "-05:30" gives -(5 * 3600 + 30 * 60) = -19800.
        return sign * (hours * 3600 + minutes * 60);
    }
}
