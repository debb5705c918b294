package com.welrovo.jdbc.db2.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CoderResult;

/**
 * Decodes bytes to characters chunk by chunk, keeping a character split between two chunks until
 * its last byte arrives.
 */
public class CharsetDecoder
{
    private final java.nio.charset.CharsetDecoder decoder;

    CharsetDecoder(java.nio.charset.CharsetDecoder decoder)
    {
        this.decoder = decoder;
    }

    /**
     * Decodes up to srcLength bytes into at most dstLength characters; consumed[0] (when given)
     * tells how many bytes were taken. Returns the number of characters written. With end set,
     * whatever is held back is flushed.
     */
    public int decode(byte[] src, int srcOffset, int srcLength, char[] dst, int dstOffset, int dstLength, boolean end)
            throws LobAccessException
    {
        return decode(src, srcOffset, srcLength, dst, dstOffset, dstLength, end, null);
    }

    public int decode(byte[] src, int srcOffset, int srcLength, char[] dst, int dstOffset, int dstLength, boolean end, int[] consumed)
            throws LobAccessException
    {
        // A null source decodes nothing, which with end set only flushes what is held back.
        ByteBuffer in = src == null ? ByteBuffer.allocate(0) : ByteBuffer.wrap(src, srcOffset, srcLength);
        // A null target gets a four-char scratch buffer whose chars are dropped; the count
        // returned still tells how many were decoded.
        CharBuffer out = dst == null ? CharBuffer.allocate(4) : CharBuffer.wrap(dst, dstOffset, dstLength);
        CoderResult r = decoder.decode(in, out, end);
        // With REPLACE, errors never surface. Under STRICT the first bad byte sequence throws
        // 6009.
        if (r.isError())
            throw new LobAccessException(6009, "Malformed input for " + decoder.charset().name());
        // Flushes only when decoding did not stop for lack of room. After an overflow the caller
        // calls again with end set.
        if (end && !r.isOverflow())
            decoder.flush(out);
        if (consumed != null)
            consumed[0] = in.position() - srcOffset;
        return out.position() - (dst == null ? 0 : dstOffset);
    }

    void reset()
    {
        decoder.reset();
    }
}
