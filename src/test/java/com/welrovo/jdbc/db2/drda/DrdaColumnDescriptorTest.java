package com.welrovo.jdbc.db2.drda;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/**
 * FD:OCA values as a DRDA server sends them: the null indicator of nullable types, byte order,
 * packed decimals with their sign nibble, and length-prefixed character data; and the SQL type of
 * a column described only by its QRYDSC.
 */
public class DrdaColumnDescriptorTest
{
    private static final Charset UTF8 = StandardCharsets.UTF_8;

    private static Object decode(int drdaType, int length, boolean littleEndian, int... bytes)
    {
        DrdaColumnDescriptor column = new DrdaColumnDescriptor();
        column.drdaType = drdaType;
        column.drdaLength = length;
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) bytes[i];
        int[] pos = { 0 };
        Object value = column.decode(b, pos, littleEndian, UTF8, UTF8, StandardCharsets.UTF_16BE);
        assertEquals(b.length, pos[0], "the whole value is read");
        return value;
    }

    @Test
    void decodesNumbersInTheServersByteOrder()
    {
        assertEquals(-2, decode(0x03, 4, false, 0x00, 0xFF, 0xFF, 0xFF, 0xFE));
        assertEquals(258, decode(0x03, 4, true, 0x00, 0x02, 0x01, 0x00, 0x00));
        assertNull(decode(0x03, 4, false, 0xFF));
        assertEquals((short) -1, decode(0x04, 2, false, 0xFF, 0xFF));
        assertEquals(1.5d, decode(0x0A, 8, false, 0x3F, 0xF8, 0, 0, 0, 0, 0, 0));
    }

    @Test
    void decodesPackedDecimalsWithTheirSign()
    {
        // DECIMAL(5,2): three bytes, the last nibble the sign (C plus, D minus)
        assertEquals(new BigDecimal("-123.45"), decode(0x0F, 5 << 8 | 2, false, 0x00, 0x12, 0x34, 0x5D));
        assertEquals(new BigDecimal("1.00"), decode(0x0E, 5 << 8 | 2, false, 0x00, 0x10, 0x0C));
        byte[] packed = DrdaColumnDescriptor.packDecimal(new BigDecimal("-123.45"), 5, 2);
        assertArrayEquals(new byte[] { 0x12, 0x34, 0x5D }, packed);
    }

    @Test
    void decodesLengthPrefixedTextAndDescribesFromTheQueryDescriptor()
    {
        assertEquals("\u00e9t\u00e9", decode(0x3F, 32767, false, 0x00, 0x00, 0x05, 0xC3, 0xA9, 0x74, 0xC3, 0xA9));
        assertArrayEquals(new byte[] { 1, 2 }, (byte[]) decode(0x29, 32767, false, 0x00, 0x00, 0x02, 1, 2));
        DrdaColumnDescriptor column = new DrdaColumnDescriptor();
        column.drdaType = 0x0F;
        column.drdaLength = 9 << 8 | 2;
        column.describeFromDrdaType();
        assertEquals(Types.DECIMAL, column.dataType.sqlType);
        assertEquals(9, column.dataType.precision);
        assertEquals(2, column.dataType.scale);
    }
}
