package com.welrovo.jdbc.ddcloud.util;

/**
 * The bytes of a long binary value, written at any offset and read back in ranges.
 */
public class LobBuffer
{
    private byte[] data;
    private long size;

    public LobBuffer(int initialSize)
    {
        // The first array holds at most 2048 bytes; writes grow it.
        data = new byte[Math.min(initialSize, 2048)];
    }

    /** Empties the buffer; mode is kept for the callers that tell why it is emptied. */
    public void reset(int mode)
    {
        // Only the size is reset; the array and its capacity are kept for reuse.
        size = 0;
    }

    /** Cuts the content back to length bytes. */
    public void truncate(long length)
    {
        // Never grows the content; the bytes past length stay in the array but cannot be read.
        if (length < size)
            size = length;
    }

    /** Writes everything the stream holds from offset on and returns the number of bytes. */
    public long writeFrom(long offset, java.io.InputStream in) throws java.io.IOException
    {
        byte[] chunk = new byte[8192];
        long total = 0;
        for (int n = in.read(chunk); n >= 0; n = in.read(chunk)) {
            write(offset + total, chunk, 0, n);
            total += n;
        }
        return total;
    }

    public long size()
    {
        return size;
    }

    public void write(long offset, byte[] bytes, int start, int length)
    {
        long end = offset + length;
        // Ends past Integer.MAX_VALUE - 8 are refused, so the array length stays within what an
        // array can hold.
        if (end > Integer.MAX_VALUE - 8)
            throw new IllegalArgumentException("LOB too large: " + end);
        if (end > data.length) {
            // Grows to at least double, capped at that limit: 2048 bytes and an end of 3000 give
            // 4096.
            byte[] grown = new byte[(int) Math.max(end, Math.min(Integer.MAX_VALUE - 8L, data.length * 2L))];
            // Only the first size bytes are content, so only they are copied.
            System.arraycopy(data, 0, grown, 0, (int) size);
            data = grown;
        }
        System.arraycopy(bytes, start, data, (int) offset, length);
        if (end > size)
            size = end;
    }

    /** Copies up to length bytes from offset on; returns the count, or -1 past the end. */
    public int read(long offset, byte[] bytes, int start, int length)
    {
        if (offset >= size)
            return -1;
        // Size 100, offset 90, length 20 copies 10 bytes.
        int n = (int) Math.min(length, size - offset);
        System.arraycopy(data, (int) offset, bytes, start, n);
        return n;
    }

    public byte[] toByteArray()
    {
        byte[] result = new byte[(int) size];
        System.arraycopy(data, 0, result, 0, (int) size);
        return result;
    }
}
