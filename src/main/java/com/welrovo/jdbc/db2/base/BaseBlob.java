/*
 * Builds java.sql.Blob's reading, searching and writing on a few abstract byte operations a
 * subclass supplies: getLength, readBytes, writeBytes, position and truncate. getBytes and the
 * input stream loop or step over readBytes, the setters and the output stream forward to
 * writeBytes, and free forwards to close. Positions are counted from 1 throughout, and the shared
 * exceptions object builds the range error.
 */
package com.welrovo.jdbc.db2.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * java.sql.Blob over the driver's byte access (readBytes, writeBytes, truncate), positions counted
 * from 1 as JDBC counts them.
 */
public abstract class BaseBlob implements Blob
{
    /**
     * Builds the driver's errors; getBytes uses it for error 7083 with the position and length.
     */
    public BaseExceptions exceptions;

    protected BaseBlob(BaseExceptions exceptions)
    {
        this.exceptions = exceptions;
    }

    /** The server's locator of the value, 0 when the bytes are held by the driver. */
    public abstract long getLocatorId();

    public abstract long getLength() throws SQLException;

    public abstract void close() throws SQLException;

    /** Copies length bytes from position pos (from 1) into outBuf at offset; returns the count. */
    public abstract int readBytes(byte[] outBuf, int offset, long pos, int length) throws SQLException;

    /** Writes length bytes of buf from offset at position pos (from 1); returns the count. */
    public abstract int writeBytes(long pos, byte[] buf, int offset, int length) throws SQLException;

    /** Whether position can search the value without reading it all. */
    public abstract boolean isSeekable();

    @Override
    public abstract long position(byte[] pattern, long start) throws SQLException;

    @Override
    public abstract void truncate(long length) throws SQLException;

    @Override
    public long length() throws SQLException
    {
        return getLength();
    }

    @Override
    public byte[] getBytes(long pos, int length) throws SQLException
    {
        long len = getLength();
        // A start from 1 to length+1 is accepted: with a length of 10, pos 11 gives an empty array
        // and pos 12 throws.
        if (pos < 1 || length < 0 || pos > len + 1)
            throw exceptions.createException(7083, new String[] { String.valueOf(pos), String.valueOf(len) });
        // Clamps the request to the bytes left, e.g. length 10, pos 8, 5 asked: 10 - 8 + 1 = 3
        // bytes, positions 8 to 10.
        int n = (int) Math.min(length, len - pos + 1);
        byte[] b = new byte[n];
        int read = 0;
        while (read < n)
        {
            // readBytes may return fewer bytes than asked, so each pass resumes at pos + read and
            // fills the array from offset read.
            int r = readBytes(b, read, pos + read, n - read);
            if (r <= 0)
                break;
            read += r;
        }
        // If readBytes stops early by returning 0 or less, only the bytes actually read are
        // returned.
        return read == n ? b : java.util.Arrays.copyOf(b, read);
    }

    @Override
    public InputStream getBinaryStream() throws SQLException
    {
        return getBinaryStream(1, getLength());
    }

    @Override
    public InputStream getBinaryStream(long pos, long length) throws SQLException
    {
        // End is exclusive: pos 1 and length 10 give end 11, and reads stop once next reaches it.
        final long end = pos + length;
        return new InputStream()
        {
            private long next = pos;

            @Override
            public int read() throws IOException
            {
                byte[] one = new byte[1];
                // Masking gives 0 to 255, so a byte 0xFF returns 255 rather than -1, which would
                // mean end of stream.
                return read(one, 0, 1) <= 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException
            {
                if (next >= end)
                    return -1;
                try
                {
                    // Each read is capped at the bytes left before end, so the stream never reads
                    // past its range.
                    int r = readBytes(b, off, next, (int) Math.min(len, end - next));
                    if (r <= 0)
                        return -1;
                    next += r;
                    return r;
                }
                catch (SQLException e)
                {
                    // InputStream.read may throw only IOException, so the SQLException travels as
                    // its cause.
                    throw new IOException(e);
                }
            }
        };
    }

    @Override
    public long position(Blob pattern, long start) throws SQLException
    {
        // The whole pattern is read into memory, its length cast to int, before the byte search.
        return position(pattern.getBytes(1, (int) pattern.length()), start);
    }

    @Override
    public int setBytes(long pos, byte[] bytes) throws SQLException
    {
        return writeBytes(pos, bytes, 0, bytes.length);
    }

    @Override
    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException
    {
        return writeBytes(pos, bytes, offset, len);
    }

    @Override
    public OutputStream setBinaryStream(long pos) throws SQLException
    {
        // Bytes are held in memory and reach writeBytes only on flush or close, written at next,
        // which then advances by the count writeBytes returns.
        return new ByteArrayOutputStream()
        {
            private long next = pos;

            @Override
            public void flush() throws IOException
            {
                try
                {
                    if (count > 0)
                        next += BaseBlob.this.writeBytes(next, buf, 0, count);
                    // Emptying the buffer keeps the next flush from writing the same bytes again.
                    reset();
                }
                catch (SQLException e)
                {
                    throw new IOException(e);
                }
            }

            @Override
            public void close() throws IOException
            {
                flush();
            }
        };
    }

    @Override
    public void free() throws SQLException
    {
        // Releasing the value is left to the subclass's close.
        close();
    }
}
