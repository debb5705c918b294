package com.welrovo.jdbc.db2.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CoderResult;

/**
 * Encodes characters to bytes chunk by chunk, keeping what a chunk ends in the middle of.
 */
public class CharsetEncoder
{
    private final java.nio.charset.CharsetEncoder encoder;

    CharsetEncoder(java.nio.charset.CharsetEncoder encoder)
    {
        this.encoder = encoder;
    }

    /**
     * Encodes up to srcLength characters into at most dstLength bytes; consumed[0] tells how many
     * characters were taken. Returns the number of bytes written.
     */
    public int encode(char[] src, int srcOffset, int srcLength, byte[] dst, int dstOffset, int dstLength, boolean end, int[] consumed)
            throws LobAccessException
    {
        CharBuffer in = src == null ? CharBuffer.allocate(0) : CharBuffer.wrap(src, srcOffset, srcLength);
        // A null target gets a 16-byte scratch buffer whose bytes are dropped.
        ByteBuffer out = dst == null ? ByteBuffer.allocate(16) : ByteBuffer.wrap(dst, dstOffset, dstLength);
        CoderResult r = encoder.encode(in, out, end);
        // Under STRICT, a char the set lacks or a lone surrogate throws 6009.
        if (r.isError())
            throw new LobAccessException(6009, "Character cannot be encoded in " + encoder.charset().name());
        // With end set it flushes whatever the encode result was.
        if (end)
            encoder.flush(out);
        if (consumed != null)
            consumed[0] = in.position() - srcOffset;
        return out.position() - (dst == null ? 0 : dstOffset);
    }

    void reset()
    {
        encoder.reset();
    }
}
