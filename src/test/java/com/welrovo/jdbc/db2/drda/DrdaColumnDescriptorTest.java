package com.welrovo.jdbc.db2.drda;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/**
 * FD:OCA values as a DB2 server sends them and Derby's network server does not: numbers in
 * little-endian byte order, character data as mixed (VARMIX); and the SQL type of a decimal
 * column described only by its QRYDSC.
 */
public class DrdaColumnDescriptorTest
{
    private static final Charset UTF8 = StandardCharsets.UTF_8;

    /**
     * decode reads from pos[0] and moves it forward; the assert requires every given byte to be
     * consumed.
     */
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
    void decodesWhatDerbyDoesNotSend()
    {
        // After the leading byte, 02 01 00 00 read little-endian is 0x00000102 = 258.
        assertEquals(258, decode(0x03, 4, true, 0x00, 0x02, 0x01, 0x00, 0x00));
        // After the leading byte, 00 05 gives a length of 5, then five UTF-8 bytes for "été".
        assertEquals("\u00e9t\u00e9", decode(0x3F, 32767, false, 0x00, 0x00, 0x05, 0xC3, 0xA9, 0x74, 0xC3, 0xA9));
        DrdaColumnDescriptor column = new DrdaColumnDescriptor();
        column.drdaType = 0x0F;
        // Precision in the high byte, scale in the low byte: 9 << 8 | 2 = 0x0902.
        column.drdaLength = 9 << 8 | 2;
        column.describeFromDrdaType();
        assertEquals(Types.DECIMAL, column.dataType.sqlType);
        assertEquals(9, column.dataType.precision);
        assertEquals(2, column.dataType.scale);
    }

    /** A VARGRAPHIC type named by the catalog is reported as VARCHAR, a GRAPHIC one as CHAR. */
    @Test
    void vargraphicIsVarchar()
    {
        DrdaTypes types = new DrdaTypes();
        assertEquals(Types.VARCHAR, types.resolveType("VARGRAPHIC", false));
        assertEquals(Types.CHAR, types.resolveType("GRAPHIC", false));
    }
}
