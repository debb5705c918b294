package com.welrovo.jdbc.mongodb.phoenix.api.core;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A {@link OutputStream} that accepts data until there is a certain amount of
 * it, that cannot be stored into internal buffer. The moment internal buffer is
 * overflown the rest of the data is being compressed with GZIP. There is a simple
 * method {@link #isCompressed()} that indicates if GZIP compression has been applied.
 *
 */
public class ConditionalGzipOutputStream extends OutputStream
{
    private byte [] buffer;

    /**
     * Creates a new stream with a given buffer size, that will be used for
     * internal buffer if data is small.
     *
     * @param target output stream, where the data will be written to
     * @param bufferSize the size of internal buffer
     */
    public ConditionalGzipOutputStream(OutputStream target, int bufferSize)
    {
        this.buffer = new byte [bufferSize];
        this.bufferedCount = 0;
        this.target = target;
    }

    /**
     * Shared by every write(int) call.
     */
    private byte [] singleByteBuffer = new byte [1];
    private int bufferedCount;
    private OutputStream target;

    @Override
    public void write(byte[] data, int offset, int length) throws IOException
    {
        // A null buffer means compression has started, or the stream is closed. From then on,
        // writes go straight to target.
        if (buffer == null)
        {
            target.write(data, offset, length);
        }
        else if (length < buffer.length - bufferedCount)
        {
            // The test is strict: with bufferSize 10 and 4 bytes buffered, a 6-byte write
            // overflows and switches to GZIP.
            System.arraycopy(data, offset, buffer, bufferedCount, length);
            bufferedCount += length;
        }
        else
        {
            // Buffered bytes are compressed first so that the output keeps the original order. A
            // count of -1 marks the switch for isCompressed.
            target = new GZIPOutputStream(target);
            target.write(buffer, 0, bufferedCount);
            target.write(data, offset, length);
            buffer = null;
            bufferedCount = -1;
        }
    }

    @Override
    public void write(byte[] data) throws IOException
    {
        write(data, 0, data.length);
    }

    @Override
    public void write(int b) throws IOException
    {
        singleByteBuffer[0] = (byte) b;
        write(singleByteBuffer, 0, 1);
    }

    @Override
    public void flush() throws IOException
    {
        // Bytes still held in buffer are not pushed by flush. They leave only on overflow or
        // close.
        target.flush();
    }

    public boolean isCompressed()
    {
        return bufferedCount == -1;
    }

    @Override
    public void close() throws IOException
    {
        // Data that never overflowed is written uncompressed. If compression started, closing
        // target writes the GZIP trailer.
        if (buffer != null && bufferedCount > 0)
        {
            target.write(buffer, 0, bufferedCount);
        }

        buffer = null;
        target.close();
    }
}
