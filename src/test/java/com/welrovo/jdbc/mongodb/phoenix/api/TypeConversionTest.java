package com.welrovo.jdbc.mongodb.phoenix.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welrovo.jdbc.mongodb.phoenix.api.type.Base64Codec;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DateTimeFormatter;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.type.RadixFormatter;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.LongIntPair;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/** Conversions of the type layer: base 64, SQL date/time texts, type codes, decimals. */
class TypeConversionTest {

    @Test
    void base64RoundTripsWithAndWithoutPadding() {
        for (String s : new String[] { "", "f", "fo", "foo", "foob", "user:pässword" }) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            String enc = Base64Codec.encode(b);
            assertEquals(java.util.Base64.getEncoder().encodeToString(b), enc);
            assertArrayEquals(b, Base64Codec.decode(enc, 0, enc.length()));
        }
        // unpadded input is accepted, characters outside the alphabet are not
        assertArrayEquals("fo".getBytes(StandardCharsets.UTF_8), Base64Codec.decode("Zm8", 0, 3));
        assertThrows(IllegalArgumentException.class, () -> Base64Codec.decode("Zm$v", 0, 4));
    }

    @Test
    void timestampTextsParseToEpochSecondsAndNanos() {
        LongIntPair t = DateTimeFormatter.parseTimestamp("1970-01-02 00:00:01.5");
        assertEquals(86401L, t.getSeconds());
        assertEquals(500000000, t.getNanos());
        assertEquals(0L, DateTimeFormatter.parseTimestamp("1970-01-01T00:00:00Z").getSeconds());
        assertThrows(IllegalArgumentException.class, () -> DateTimeFormatter.parseTimestamp("1970-13-01"));

        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        char[] buf = new char[30];
        assertEquals("1970-01-02", DateTimeFormatter.format(86401000L, utc, buf));
        assertEquals("00:00:01.500", DateTimeFormatter.formatWithFraction(86401500L, utc, buf));
        assertEquals("00:00:01", DateTimeFormatter.formatMillis(86401000L, utc, buf));
        assertEquals(3723, DateTimeFormatter.toEpochSeconds("01:02:03", utc));
    }

    @Test
    void typeCodesAndDecimals() {
        // JDBC codes map to the engine's codes: BIGINT (-5) is 25, VARCHAR stays 12
        assertEquals(25, DataType.fromSqlType(Types.BIGINT));
        assertEquals(12, DataType.fromSqlType(Types.VARCHAR));
        // path type codes are ordinals, and the path letters are the types' symbols
        assertEquals('L', DataType.values()[DataType.LIST_TYPE].getSymbol());
        assertEquals('M', DataType.values()[DataType.MAP_TYPE].getSymbol());
        assertEquals(DataType.BigInt, DataType.forCode(25));
        // a negative scale is raised to 0; other decimals keep their form
        assertEquals("1000", NumberFactory.normalizeDecimal(new BigDecimal("1E+3")).toPlainString());
        assertEquals(new BigDecimal("1.50"), NumberFactory.normalizeDecimal(new BigDecimal("1.50")));
        assertEquals("0000000a", RadixFormatter.format(10, 16, 8).toLowerCase());
    }
}
