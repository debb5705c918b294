package com.welrovo.jdbc.ddcloud.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One growable byte buffer that holds first the body of a request while it is written, then the
 * body of the response once it is read.
 */
public class ResponseBuffer
{
    private byte[] buffer;
    private int length;

    public ResponseBuffer(int initialSize)
    {
        buffer = new byte[initialSize];
    }

    public byte[] getBuffer()
    {
        return buffer;
    }

    public int getLength()
    {
        return length;
    }

    public void ensureCapacity(int size)
    {
        if (buffer.length < size) {
            // Grows to at least double and keeps the first length bytes.
            byte[] grown = new byte[Math.max(size, buffer.length * 2)];
            System.arraycopy(buffer, 0, grown, 0, length);
            buffer = grown;
        }
    }

    /** Empties the buffer and returns a stream that appends to it. */
    public OutputStream getOutputStream()
    {
        // Each call starts the content over; earlier bytes get overwritten.
        length = 0;
        return new OutputStream() {
            @Override
            public void write(int b)
            {
                ensureCapacity(length + 1);
                buffer[length++] = (byte) b;
            }

            @Override
            public void write(byte[] b, int off, int len)
            {
                ensureCapacity(length + len);
                System.arraycopy(b, off, buffer, length, len);
                length += len;
            }
        };
    }

    /** Replaces the content with everything the stream holds. */
    public void readFrom(InputStream in) throws IOException
    {
        length = 0;
        while (true) {
            // Grow while full, so read is never asked for zero bytes; a zero-length read returns 0
            // and the loop would never end.
            if (length == buffer.length)
                ensureCapacity(length + 1);
            int n = in.read(buffer, length, buffer.length - length);
            if (n < 0)
                break;
            length += n;
        }
    }

    public InputStream getInputStream()
    {
        // No copy: the stream reads the current array up to the current length, and a later growth
        // is not seen.
        return new ByteArrayInputStream(buffer, 0, length);
    }
}
