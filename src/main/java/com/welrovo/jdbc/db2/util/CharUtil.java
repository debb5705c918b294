package com.welrovo.jdbc.db2.util;

/**
 * Character helpers for LOB buffers.
 */
public final class CharUtil
{
    private CharUtil()
    {
    }

    /** The chars as big-endian UTF-16 bytes, two bytes each (a char count n gives 2n bytes). */
    public static byte[] toBytes(char[] chars, int offset, int length)
    {
        // length must stay below 2^30 for length * 2 to fit an int.
        byte[] bytes = new byte[length * 2];
        for (int i = 0; i < length; i++)
        {
            char c = chars[offset + i];
            // The high byte comes first: 'A' (0x0041) gives 0x00 then 0x41.
            bytes[2 * i] = (byte) (c >> 8);
            bytes[2 * i + 1] = (byte) c;
        }
        return bytes;
    }
}
