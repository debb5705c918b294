package com.welrovo.jdbc.mongodb.phoenix.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

import com.welrovo.jdbc.mongodb.phoenix.convert.DateFieldParser;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.QuoteUtil;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.TokenUtil;
import com.welrovo.jdbc.mongodb.phoenix.sql.rowio.RowInputStream;
import com.welrovo.jdbc.mongodb.phoenix.sql.rowio.RowWriter;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.IntPair;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.IntegerType;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.LongIntPair;

/**
 * Rules of the engine's requests and answers: the driver metadata command's argument syntax,
 * typed rows and the text forms of date-time fields.
 */
class EngineResultsTest {

    @Test
    void metadataCommandArgumentsSurviveQuotingAndSplitting() {
        // The quoted arguments hold a space, a null, an apostrophe and an empty text; each must
        // come back as it went in.
        String command = "DDMETADATA JDBC 4.0 COLUMNS " + QuoteUtil.quote("my cat") + " " + QuoteUtil.quote(null)
                + " " + QuoteUtil.quote("O'Brien") + " " + QuoteUtil.quote("");
        String[] tokens = SqlTokenizer.tokenize(command);
        // Four command words plus four arguments; each quoted argument stays one token.
        assertEquals(8, tokens.length);
        assertEquals("COLUMNS", tokens[3]);
        assertEquals("my cat", TokenUtil.parseValue(tokens[4]));
        // A quoted null and a quoted empty text stay different: null here, "" below.
        assertNull(TokenUtil.parseValue(tokens[5]));
        assertEquals("O'Brien", TokenUtil.parseValue(tokens[6]));
        assertEquals("", TokenUtil.parseValue(tokens[7]));
    }

    @Test
    void theEngineScannerFindsParameterMarkersOutsideLiterals() {
        NativeStatementInput scanner = new NativeStatementInput();
        // The ? inside double quotes, inside single quotes and after -- do not count; that leaves
        // a = ? and the two in IN.
        scanner.reset("SELECT \"?\" FROM t WHERE a = ? AND b = '?' AND c IN (?, ?) -- ?");
        int markers = 0;
        // The scanner has to be advanced once before currentToken gives the first token.
        scanner.nextToken();
        for (int type = scanner.currentToken().getType(); type != NativeStatementInput.END;
                type = scanner.currentToken().getType()) {
            if (type == NativeStatementInput.PARAMETER) {
                markers++;
            }
            scanner.nextToken();
        }
        assertEquals(3, markers);
    }

    @Test
    void typedRowsReadBackAsTheDriversValuesAndReadersMayDecodeTheirOwnWay() throws Exception {
        Collator[] types = {Collator.forSqlType(java.sql.Types.TIME), Collator.forSqlType(java.sql.Types.TIMESTAMP),
                new IntegerType(java.sql.Types.DECIMAL, 10, 2), Collator.SQL_VARCHAR};
        Object[] row = {new IntPair(3723, 0), new LongIntPair(1700000000L, 5), new java.math.BigDecimal("12.34"), "x"};
        RowWriter out = new RowWriter(64, 8);
        for (int i = 0; i < row.length; i++) {
            // Each value is written with its column's engine type and read back with the same
            // types in the same order.
            out.writeData(types[i].getEngineType(), row[i]);
        }

        Object[] back = new RowInputStream(out).readData(types);
        assertEquals(3723, ((IntPair) back[0]).getFirst());
        assertEquals(1700000000L, ((LongIntPair) back[1]).getFirst());
        assertEquals(5, ((LongIntPair) back[1]).getSecond());
        assertEquals(new java.math.BigDecimal("12.34"), back[2]);
        assertEquals("x", back[3]);

        // a reader of another wire form takes over the reading of a type
        RowInputStream shifted = new RowInputStream(out) {
            @Override
            protected IntPair readTime(Collator type) throws java.io.IOException {
                IntPair t = super.readTime(type);
                return new IntPair(t.getFirst() + 60, t.getSecond());
            }
        };
        assertEquals(3783, ((IntPair) shifted.readData(types)[0]).getFirst());
    }

    @Test
    void dateTimeFieldsAndTheirZones() throws Exception {
        // 13:45:10.5+01:00 is 12:45:10.5 UTC: 1709164800 + 45910 = 1709210710 seconds, 500000000
        // nanos, offset 3600.
        long[] ts = DateFieldParser.parseFields("2024-02-29 13:45:10.5+01:00", DateFieldParser.TIMESTAMP, 0);
        assertEquals(1709210710L, ts[0]);
        assertEquals(500000000L, ts[1]);
        assertEquals(3600L, ts[2]);
        // without a zone the default zone applies; a date ignores a time part
        assertEquals(1709164800L - 7200, DateFieldParser.parseFields("2024-02-29T10:00", DateFieldParser.DATE, 7200)[0]);
        // ".12" is read as a fraction, 120000000 nanos, not as 12.
        assertArrayEquals(new long[] {23, 5, 0, 120000000L, 0}, DateFieldParser.parseFields("23:05:00.12", DateFieldParser.TIME, 0));
        // Blank text gives null, not an exception.
        assertNull(DateFieldParser.parseFields("  ", DateFieldParser.TIME, 0));
        // 1.5 scaled by 1000 is 1500.
        assertEquals(1500L, DateFieldParser.parseScaled("1.5", 1000));

        // An impossible day is refused rather than rolled into March.
        assertThrows(ParseException.class, () -> DateFieldParser.parseFields("2024-02-30", DateFieldParser.DATE, 0));
        assertThrows(ParseException.class, () -> DateFieldParser.parseIsoTimestamp("yesterday"));
        assertThrows(NumberFormatException.class, () -> DateFieldParser.parseNumber("12abc", 1000));
    }
}
