package com.welrovo.jdbc.db2.drda;

import java.io.InputStream;

/**
 * Replies kept in a buffer (a result set's query data saved to be read again), read like the
 * replies of the connection.
 */
public class DrdaSource extends DrdaStreamReader
{
    /** The number of bytes kept. */
    public final int length;

    public DrdaSource(InputStream in, String encoding, boolean isBigEndian, int length)
    {
        super(in, encoding, isBigEndian);
        // The byte count is only kept for callers; the reader itself is given just the stream.
        this.length = length;
    }
}
