package com.welrovo.jdbc.db2.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The bytes of a LOB held by the driver, read and written at zero-based positions. A write may
 * start anywhere up to the current end and grows the buffer as needed.
 */
public class LobBuffer
{
    private byte[] data;
    private long length;

    public LobBuffer()
    {
        this(1024);
    }

    public LobBuffer(int initialCapacity)
    {
        // At least 16 bytes, so doubling never starts from zero.
        data = new byte[Math.max(16, initialCapacity)];
    }

    public long length()
    {
        return length;
    }

    public byte byteAt(long position) throws LobAccessException
    {
        // Only positions of stored bytes are valid, so an empty buffer rejects every position.
        if (position < 0 || position >= length)
            throw new LobAccessException(0, "LOB position " + position + " is outside 0.." + (length - 1));
        return data[(int) position];
    }

    /** Copies up to count bytes from position into target; returns the number copied (0 at the end). */
    public int read(long position, byte[] target, int offset, int count) throws LobAccessException
    {
        if (position < 0)
            throw new LobAccessException(0, "LOB position " + position + " is negative");
        // At or past the end this returns 0 rather than an error.
        if (position >= length)
            return 0;
        int n = (int) Math.min(count, length - position);
        System.arraycopy(data, (int) position, target, offset, n);
        return n;
    }

    /** Writes count bytes at position (at most the current length); returns the number written. */
    public int write(long position, byte[] source, int offset, int count) throws LobAccessException
    {
        if (position < 0 || position > length)
            throw new LobAccessException(0, "LOB position " + position + " is outside 0.." + length);
        long end = position + count;
        // Caps the size at Integer.MAX_VALUE - 8, so the array never grows past that.
        if (end > Integer.MAX_VALUE - 8)
            throw new LobAccessException(0, "LOB larger than " + (Integer.MAX_VALUE - 8) + " bytes");
        if (end > data.length)
            data = Arrays.copyOf(data, (int) Math.min(Integer.MAX_VALUE - 8, Math.max(end, 2L * data.length)));
        System.arraycopy(source, offset, data, (int) position, count);
        length = Math.max(length, end);
        return count;
    }

    public void truncate(long newLength) throws LobAccessException
    {
        if (newLength < 0 || newLength > length)
            throw new LobAccessException(0, "LOB length " + newLength + " is outside 0.." + length);
        // Bytes past the new length stay in the array but are no longer read.
        length = newLength;
    }

    public InputStream getInputStream()
    {
        // The stream reads the current array without copying it, up to the length at this call.
        return new ByteArrayInputStream(data, 0, (int) length);
    }
}
