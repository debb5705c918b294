package com.welrovo.jdbc.mongodb.phoenix.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.BinaryBytes;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.CaseSensitiveType;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collation;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.IntPair;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.IntegerType;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.LongIntPair;
import com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil.BytesType;
import com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil.LongIntPairType;
import com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil.StringType;
import com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil.TypeUtil;

/**
 * Rules of the engine's value types: how spilled values are written and read back, how values
 * of a type are ordered and converted, and the errors the engine raises.
 */
class EngineTypesTest {

    /**
     * Closing the buffered stream flushes it; bytes read before that close would miss whatever was
     * still held in the buffer.
     */
    private static Object roundTrip(TypeUtil codec, Object value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (BufferedOutputStream out = new BufferedOutputStream(bytes)) {
            codec.write(out, value);
        }
        return codec.read(new BufferedInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    @Test
    void spilledValuesReadBackAndCorruptionIsAnEngineError() throws Exception {
        assertEquals("Grüße, ab", roundTrip(new StringType(Collator.DEFAULT), "Grüße, ab"));
        // A null value is written and read back as null, not as an empty string.
        assertNull(roundTrip(new StringType(Collator.DEFAULT), null));
        // Seconds and nanos are kept apart through the round trip.
        LongIntPair ts = (LongIntPair) roundTrip(new LongIntPairType(), new LongIntPair(1_700_000_000L, 5));
        assertEquals(1_700_000_000L, ts.getSeconds());
        assertEquals(5, ts.getNanos());

        // a string written where binary is read back: the engine's file-corruption error
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (BufferedOutputStream out = new BufferedOutputStream(bytes)) {
            // A string type with no collation still writes the value.
            new StringType(null).write(out, "x");
        }
        SqlException e = assertThrows(SqlException.class, () -> new BytesType()
                .read(new BufferedInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
        // The expected state is looked up through ErrorFactory, so the test follows the factory's
        // table rather than a fixed text.
        assertEquals(ErrorFactory.getStateString(452), e.getSqlState());
        assertTrue(e.getMessage().contains("Persistence file corruption"));
    }

    @Test
    void orderFollowsTypeAndCollation() {
        // binary bytes compare unsigned; a prefix sorts first
        BytesType bytes = new BytesType();
        // 0xFF is -1 as a signed byte; compared unsigned it is 255, which puts it after 1.
        assertTrue(bytes.compare(new BinaryBytes(new byte[] {(byte) 0xFF}, false),
                new BinaryBytes(new byte[] {1}, false)) > 0);
        // With an equal prefix the shorter value comes first, and a trailing zero byte still
        // counts as longer.
        assertTrue(bytes.compare(new BinaryBytes(new byte[] {1, 2}, false),
                new BinaryBytes(new byte[] {1, 2, 0}, false)) < 0);

        // a character type orders by its collation: code points, or ignoring case
        CaseSensitiveType exact = new CaseSensitiveType(12, 20L);
        // Code-point order puts 'B' (66) before 'a' (97).
        assertTrue(exact.compare(null, "B", "a") < 0);
        Collation upperCaseCompare = Collation.create();
        upperCaseCompare.setCaseSensitive(false);
        CaseSensitiveType ignoreCase = new CaseSensitiveType(upperCaseCompare, 12, 20L, 0);
        // With case ignored, 'a' and 'B' compare as letters, so 'a' is first.
        assertTrue(ignoreCase.compare(null, "a", "B") < 0);
        assertEquals(0, ignoreCase.compare(null, "abc", "ABC"));
        // StringType compares with the given type's collation: "AB" equals the prefix "ab", and
        // the shorter value sorts first.
        assertTrue(new StringType(ignoreCase).compare("AB", "abc") < 0);

        // other types order by the engine's rules
        IntPair early = new IntPair(3600, 0);
        // The first value of a time pair counts seconds, so 3600 sorts before 7200.
        assertTrue(Collator.forSqlType(java.sql.Types.TIME).compare(null, early, new IntPair(7200, 0)) < 0);
    }

    @Test
    void conversionFollowsEngineRules() {
        // Precision 10 and scale 2, so at most two fraction digits are kept.
        IntegerType decimal = new IntegerType(java.sql.Types.DECIMAL, 10, 2);
        // the engine drops fraction digits beyond the scale
        assertEquals(new BigDecimal("12.34"), decimal.convert(null, "12.345", Collator.SQL_VARCHAR));
        assertEquals(java.sql.Types.DECIMAL, decimal.getJdbcType());

        // date-time results come back as the driver's own value classes
        Object t = Collator.forSqlType(java.sql.Types.TIME).convert(null, "01:02:03", Collator.SQL_VARCHAR);
        // "01:02:03" gives 3600 + 120 + 3 = 3723 seconds.
        assertEquals(3723, ((IntPair) t).getFirst());

        // a value out of the type's range is the engine's data exception
        SqlException e = assertThrows(SqlException.class,
                () -> Collator.INTEGER.convert(null, "99999999999", Collator.SQL_VARCHAR));
        // 22003 is the standard SQL state for a numeric value out of range.
        assertEquals("22003", e.getSqlState());
    }

    @Test
    void aSpilledShortBinaryValueReadsBackWithItsOwnLength() throws Exception {
        // Three bytes come back as exactly three bytes, with no padding to a declared length.
        BinaryBytes back = (BinaryBytes) roundTrip(new BytesType(), new BinaryBytes(new byte[] {1, 2, 3}, false));
        assertArrayEquals(new byte[] {1, 2, 3}, back.getBytes());
    }
}
