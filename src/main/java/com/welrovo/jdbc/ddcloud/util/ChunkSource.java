package com.welrovo.jdbc.ddcloud.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Converts between characters and the bytes of the connection's character set (UTF-8 unless the
 * connection names another), and keeps the byte and char buffers that the values of one message
 * are read into, growing them as needed.
 */
public class ChunkSource
{
    private final Charset charset;
    private final CharsetEncoder encoder;
    private final CharsetDecoder decoder;
    private byte[] bytes;
    private char[] chars;

    public ChunkSource()
    {
        this(StandardCharsets.UTF_8);
    }

    public ChunkSource(Charset charset)
    {
        this.charset = charset;
        // REPORT makes bad input throw rather than be replaced silently.
        this.encoder = charset.newEncoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
        this.decoder = charset.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
        this.bytes = new byte[1024];
        this.chars = new char[1024];
    }

    public Charset getCharset()
    {
        return charset;
    }

    /** The shared byte buffer, grown to at least size bytes. */
    public byte[] allocate(int size)
    {
        // Grows to at least double: with 1024 bytes, 1500 gives 2048 and 5000 gives 5000. Old
        // content is not copied, and the array may change, so callers must use the one returned.
        if (bytes.length < size)
            bytes = new byte[Math.max(size, bytes.length * 2)];
        return bytes;
    }

    public byte[] takeBuffer(int size)
    {
        return allocate(size);
    }

    public byte[] getByteBuffer(int size)
    {
        return allocate(size);
    }

    /** Grows the byte buffer to size bytes and the char buffer to size chars. */
    public void ensureCapacity(int size)
    {
        allocate(size);
        ensureCharCapacity(size);
    }

    public void ensureCharCapacity(int size)
    {
        if (chars.length < size)
            chars = new char[Math.max(size, chars.length * 2)];
    }

    public byte[] byteBuffer()
    {
        return bytes;
    }

    public char[] charBuffer()
    {
        return chars;
    }

    public char[] getCharBuffer()
    {
        return chars;
    }

    public int maxBytesPerChar()
    {
        // Rounded up to whole bytes; the UTF-8 encoder reports 3.0, giving 3.
        return (int) Math.ceil(encoder.maxBytesPerChar());
    }

    public int getMaxBytesPerChar()
    {
        return maxBytesPerChar();
    }

    /**
     * Decodes length bytes into chars from charOffset on. Returns the number of chars the bytes
     * hold; when that is more than fit, only those that fit are stored, so a caller whose buffer is
     * too small sees a count at or past its end and grows it.
     */
    public int decode(byte[] src, int offset, int length, char[] dest, int charOffset) throws ConversionException
    {
        String s = decodeString(src, offset, length);
        int n = s.length();
        // When charOffset is at or past the end of dest, fit is zero or less and nothing is
        // stored.
        int fit = Math.min(n, dest.length - charOffset);
        if (fit > 0)
            s.getChars(0, fit, dest, charOffset);
        return n;
    }

    /** Encodes length chars into dest from destOffset on and returns the number of bytes. */
    public int encode(char[] src, int offset, int length, byte[] dest, int destOffset) throws EncodingException
    {
        ByteBuffer out = ByteBuffer.wrap(dest, destOffset, dest.length - destOffset);
        // An encoder holds state between calls, so its use is serialized and it is reset before
        // each conversion.
        synchronized (encoder) {
            encoder.reset();
            CoderResult result = encoder.encode(CharBuffer.wrap(src, offset, length), out, true);
            // Overflow means dest has too little room from destOffset on; no count is returned
            // then.
            if (result.isError() || result.isOverflow())
                throw new EncodingException("Cannot encode characters to " + charset.name() + ": " + result);
            // Flush writes any closing bytes the character set needs.
            encoder.flush(out);
        }
        return out.position() - destOffset;
    }

    public String decodeString(byte[] src, int offset, int length) throws ConversionException
    {
        try {
            // The decoder is shared, so decoding is serialized like encoding.
            synchronized (decoder) {
                decoder.reset();
                return decoder.decode(ByteBuffer.wrap(src, offset, length)).toString();
            }
        }
        catch (CharacterCodingException e) {
            throw new ConversionException("Cannot decode bytes from " + charset.name(), e);
        }
    }

    public byte[] encodeString(String value) throws EncodingException
    {
        try {
            synchronized (encoder) {
                encoder.reset();
                ByteBuffer b = encoder.encode(CharBuffer.wrap(value));
                // The result is exactly as long as the encoded bytes.
                byte[] result = new byte[b.remaining()];
                b.get(result);
                return result;
            }
        }
        catch (CharacterCodingException e) {
            throw new EncodingException("Cannot encode characters to " + charset.name(), e);
        }
    }
}
