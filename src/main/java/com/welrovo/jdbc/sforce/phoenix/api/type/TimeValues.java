/*
 * Parses and formats the date and time texts that the service uses, turning them into
 * TimestampValue and TimeValue objects with zone offset 0.
 */
package com.welrovo.jdbc.sforce.phoenix.api.type;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Calendar;

/** Text forms of dates (yyyy-MM-dd) and times (HH:mm:ss.SSS, optionally followed by Z). */
public final class TimeValues {
    private TimeValues() {
    }

    /** A date as midnight UTC of that day. */
    public static TimestampValue parseDate(String text) {
        String t = text.trim();
        // Only the leading yyyy-MM-dd is kept, so a text with a time part parses as its date.
        if (t.length() > 10) {
            t = t.substring(0, 10);
        }
        LocalDate d = LocalDate.parse(t);
        return new TimestampValue(d.atStartOfDay().toEpochSecond(ZoneOffset.UTC), 0, 0);
    }

    public static String formatDate(Calendar c) {
        // Calendar months start at 0, hence the +1.
        return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
    }

    public static TimeValue parse(String text) {
        String t = text.trim();
        if (t.endsWith("Z")) {
            t = t.substring(0, t.length() - 1);
        }
        LocalTime lt = LocalTime.parse(t);
        return new TimeValue(lt.toSecondOfDay(), lt.getNano(), 0);
    }

    public static String format(TimeValue v) {
        int s = v.getSeconds();
        // Nanoseconds are cut to milliseconds; 45296 seconds and 500000000 nanos give
        // 12:34:56.500Z.
        return String.format("%02d:%02d:%02d.%03dZ", s / 3600, (s / 60) % 60, s % 60, v.getNanos() / 1000000);
    }
}
