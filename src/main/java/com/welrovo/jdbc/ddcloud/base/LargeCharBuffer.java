/*
 * Keeps a growable char array and a logical length, so the characters of a long value can be
 * written piecewise at any offset. reset() only zeroes the length, and getString/toString read
 * characters up to that length.
 */
package com.welrovo.jdbc.ddcloud.base;

/**
 * The characters of a long character value, written at any offset.
 */
public class LargeCharBuffer
{
    private char[] data;
    private long length;
    private final BaseExceptions exceptions;

    public LargeCharBuffer(int initialSize, BaseExceptions exceptions)
    {
        this.data = new char[Math.max(initialSize, 16)];
        this.exceptions = exceptions;
    }

    public void reset()
    {
        length = 0;
    }

    public long length()
    {
        return length;
    }

    public void write(long offset, char[] chars, int start, int count)
    {
        long end = offset + count;
        if (end > data.length) {
            // The array grows to at least the write's end, usually double its size, capped at
            // Integer.MAX_VALUE - 8. For example, writing 4 chars at offset 14 into 16 slots gives
            // end 18 and a new size of max(18, 32) = 32.
            char[] grown = new char[(int) Math.max(end, Math.min(Integer.MAX_VALUE - 8L, data.length * 2L))];
            System.arraycopy(data, 0, grown, 0, (int) length);
            data = grown;
        }
        System.arraycopy(chars, start, data, (int) offset, count);
        if (end > length)
            length = end;
    }

    public String getString(int maxLength)
    {
        int n = (int) (maxLength >= 0 ? Math.min(maxLength, length) : length);
        return new String(data, 0, n);
    }

    @Override
    public String toString()
    {
        return getString(-1);
    }
}
