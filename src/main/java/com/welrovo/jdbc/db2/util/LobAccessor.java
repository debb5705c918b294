package com.welrovo.jdbc.db2.util;

import java.util.Arrays;

/**
 * The characters of a clob held by the driver, read and written by position (counted from 0),
 * and as bytes of a character set through an encoder or decoder.
 */
public class LobAccessor
{
    /**
     * Starts with room for 256 chars. It grows to double its size or to the needed end, whichever
     * is larger.
     */
    private char[] data = new char[256];
    private int length;

    public long length()
    {
        return length;
    }

    public int readChars(long position, char[] target, int offset, int count) throws LobAccessException
    {
        // A position equal to the length is allowed and reads 0 chars.
        if (position < 0 || position > length)
            throw new LobAccessException(7083, "Position " + position + " is beyond the length " + length);
        // Near the end the count is cut to what is left: length 10, position 8 and count 5 read 2
        // chars.
        int n = (int) Math.min(count, length - position);
        System.arraycopy(data, (int) position, target, offset, n);
        return n;
    }

    public int writeChars(long position, char[] source, int offset, int count) throws LobAccessException
    {
        // A write may start at the end and append, but never past it, so no gap is ever left.
        if (position < 0 || position > length)
            throw new LobAccessException(7083, "Position " + position + " is beyond the length " + length);
        int end = (int) position + count;
        if (end > data.length)
            data = Arrays.copyOf(data, Math.max(end, data.length * 2));
        System.arraycopy(source, offset, data, (int) position, count);
        // A write inside the data overwrites it without shortening it.
        length = Math.max(length, end);
        return count;
    }

    public void truncate(long newLength) throws LobAccessException
    {
        if (newLength < 0 || newLength > length)
            throw new LobAccessException(7083, "Length " + newLength + " is beyond the length " + length);
        // Only the length shrinks; the chars past it stay in the array until a later write covers
        // them.
        length = (int) newLength;
    }

    /**
     * Encodes characters from position into at most count bytes; consumed[0] tells how many
     * characters were read. Returns the number of bytes written.
     */
    public int readBytes(long position, byte[] target, int offset, int count, CharsetEncoder encoder, int[] consumed)
            throws LobAccessException
    {
        // At or past the end no chars remain; avail 0 then sets end, so the encoder flushes what
        // it held back.
        int avail = (int) Math.max(0, length - position);
        return encoder.encode(data, (int) position, avail, target, offset, count, avail == 0, consumed);
    }

    /**
     * Decodes count bytes and writes the characters at position; consumed[0] tells how many bytes
     * were taken. Returns the number of characters written.
     */
    public long writeBytes(long position, byte[] source, int offset, int count, CharsetDecoder decoder, int[] consumed)
            throws LobAccessException
    {
        // Sized to count chars, at least one so that a zero count still wraps a buffer. If a
        // decoder would give more chars than bytes, it stops on overflow and consumed shows how
        // far it got.
        char[] chars = new char[Math.max(count, 1)];
        // end is false, so a character split at the end of the chunk waits in the decoder for the
        // next call.
        int n = decoder.decode(source, offset, count, chars, 0, chars.length, false, consumed);
        writeChars(position, chars, 0, n);
        return n;
    }
}
