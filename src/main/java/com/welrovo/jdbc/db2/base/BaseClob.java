/*
 * Builds java.sql.NClob, and so Clob, on abstract character operations a subclass supplies:
 * readChars, writeChars, position, truncate and close, with length() left to the subclass from the
 * Clob contract. The reading methods loop or step over readChars, setString and the writer forward
 * to writeChars, and the ASCII streams are built on the character ones. Positions are counted from
 * 1 throughout.
 */
package com.welrovo.jdbc.db2.base;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLException;

/**
 * java.sql.Clob over the driver's character access (readChars, writeChars, truncate), positions
 * counted from 1 as JDBC counts them.
 */
public abstract class BaseClob implements NClob
{
    /**
     * Builds the driver's errors; getSubString uses it for error 7083 with the position and
     * length.
     */
    public BaseExceptions exceptions;

    protected BaseClob(BaseExceptions exceptions)
    {
        this.exceptions = exceptions;
    }

    /** The length of the server's locator value, 0 when the characters are held by the driver. */
    public abstract long getLocatorLength();

    public abstract void close() throws SQLException;

    /** Copies length characters from position pos (from 1) into buf at offset; returns the count. */
    public abstract int readChars(char[] buf, int offset, long pos, int length) throws SQLException;

    /** Writes length characters of buf from offset at position pos (from 1); returns the count. */
    public abstract int writeChars(long pos, char[] buf, int offset, int length) throws SQLException;

    public abstract boolean isSeekable();

    @Override
    public abstract long position(String pattern, long start) throws SQLException;

    @Override
    public abstract void truncate(long length) throws SQLException;

    @Override
    public String getSubString(long pos, int length) throws SQLException
    {
        long len = length();
        // A start from 1 to length+1 is accepted: with a length of 5, pos 6 gives an empty string
        // and pos 7 throws.
        if (pos < 1 || length < 0 || pos > len + 1)
            throw exceptions.createException(7083, new String[] { String.valueOf(pos), String.valueOf(len) });
        // Clamps the request to the characters left, e.g. length 5, pos 4, 10 asked: 5 - 4 + 1 = 2
        // characters.
        int n = (int) Math.min(length, len - pos + 1);
        char[] c = new char[n];
        int read = 0;
        while (read < n)
        {
            // readChars may return fewer characters than asked, so each pass resumes at pos + read
            // into offset read.
            int r = readChars(c, read, pos + read, n - read);
            if (r <= 0)
                break;
            read += r;
        }
        // Only the characters actually read go into the string, so an early stop gives a shorter
        // result.
        return new String(c, 0, read);
    }

    @Override
    public Reader getCharacterStream() throws SQLException
    {
        return getCharacterStream(1, length());
    }

    @Override
    public Reader getCharacterStream(long pos, long length) throws SQLException
    {
        // End is exclusive: pos 1 and length 5 give end 6.
        final long end = pos + length;
        return new Reader()
        {
            private long next = pos;

            @Override
            public int read(char[] b, int off, int len) throws IOException
            {
                if (next >= end)
                    return -1;
                try
                {
                    // Each read is capped at the characters left before end.
                    int r = readChars(b, off, next, (int) Math.min(len, end - next));
                    if (r <= 0)
                        return -1;
                    next += r;
                    return r;
                }
                catch (SQLException e)
                {
                    throw new IOException(e);
                }
            }

            // The reader holds no resource of its own, so closing it leaves the Clob open.
            @Override
            public void close()
            {
            }
        };
    }

    @Override
    public InputStream getAsciiStream() throws SQLException
    {
        // The whole value is read into memory and encoded as US-ASCII, where characters outside
        // ASCII become the charset's replacement byte '?'.
        return new ByteArrayInputStream(getSubString(1, (int) length()).getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    public long position(Clob pattern, long start) throws SQLException
    {
        // The whole pattern Clob is read as a string, its length cast to int, before the search.
        return position(pattern.getSubString(1, (int) pattern.length()), start);
    }

    @Override
    public int setString(long pos, String str) throws SQLException
    {
        return writeChars(pos, str.toCharArray(), 0, str.length());
    }

    @Override
    public int setString(long pos, String str, int offset, int len) throws SQLException
    {
        // offset and len count within str, as they do within the char array writeChars receives.
        return writeChars(pos, str.toCharArray(), offset, len);
    }

    @Override
    public Writer setCharacterStream(long pos) throws SQLException
    {
        return new Writer()
        {
            private long next = pos;

            @Override
            public void write(char[] cbuf, int off, int len) throws IOException
            {
                try
                {
                    // Each write goes straight to writeChars with no buffering, which is why flush
                    // and close have nothing to do; next advances by the count returned.
                    next += writeChars(next, cbuf, off, len);
                }
                catch (SQLException e)
                {
                    throw new IOException(e);
                }
            }

            @Override
            public void flush()
            {
            }

            @Override
            public void close()
            {
            }
        };
    }

    @Override
    public OutputStream setAsciiStream(long pos) throws SQLException
    {
        final Writer w = setCharacterStream(pos);
        return new OutputStream()
        {
            @Override
            public void write(int b) throws IOException
            {
                // Each byte becomes one character from its low seven bits, e.g. 0xC1 becomes 0x41,
                // 'A', and goes through the writer one character at a time.
                w.write(b & 0x7f);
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
