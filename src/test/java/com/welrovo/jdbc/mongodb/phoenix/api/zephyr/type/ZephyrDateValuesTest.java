/*
 * Checks DateParser against format patterns with codes for a day name, a zone id, a two-digit year
 * and an am/pm marker, and TimestampHandler on a negative epoch text. Each result is compared with
 * the epoch milliseconds, or the seconds and nanos, that it should give.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Types;

import org.junit.jupiter.api.Test;

import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimestampValue;

/**
 * Date and time texts of REST columns read into values.
 */
class ZephyrDateValuesTest {

    @Test
    void formattedDatesWithDayNameOrZoneIdAreRead() throws Exception {
        // 2020-01-13 10:00 UTC
        assertEquals(1578909600000L, DateParser.parseDate("Monday, 13-01-2020 10:00", null, "l, d-m-Y H:i"));
        // Europe/Berlin is one hour ahead of UTC in winter
        assertEquals(1578906000000L, DateParser.parseDate("2020-01-13 10:00:00 Europe/Berlin", null, "Y-m-d H:i:s e"));
    }

    @Test
    void twoDigitYearFallsIn1970To2069() throws Exception {
        // 2021-01-13 and 1995-01-13 UTC
        assertEquals(1610496000000L, DateParser.parseDate("13/01/21", null, "d/m/y"));
        // 95 falls past the window's upper end of 69, so it lands in 1995 rather than 2095, while
        // 21 above lands in 2021.
        assertEquals(789955200000L, DateParser.parseDate("13/01/95", null, "d/m/y"));
    }

    @Test
    void twelvePmIsNoonOfTheSameDay() throws Exception {
        // 2021-01-13 12:30 UTC
        assertEquals(1610541000000L, DateParser.parseDate("2021-01-13 12:30 pm", null, "Y-m-d h:i a"));
    }

    @Test
    void epochBefore1970KeepsNanosPositive() throws Exception {
        // -1.5 seconds is floored to second -2 with half a second added back as 500000000 nanos,
        // so the nanos stay between 0 and 999999999 instead of going negative.
        TimestampValue tv = TimestampHandler.parseTimestamp("-1.5", Types.TIMESTAMP, BaseType.FORMAT_EPOCH, false);
        assertEquals(-2L, tv.getSeconds());
        assertEquals(500000000, tv.getNanos());
    }
}
