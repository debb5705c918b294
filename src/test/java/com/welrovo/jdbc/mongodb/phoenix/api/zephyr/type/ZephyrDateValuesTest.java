package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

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
}
