package com.welrovo.jdbc.db2.drda;

import java.io.InputStream;

/**
 * A reader of DRDA replies from a stream other than the connection's socket, with the byte order
 * of the numbers in it.
 */
public class DrdaStreamReader extends DrdaReader
{
    public final boolean isBigEndian;

    public DrdaStreamReader(InputStream in, String encoding, boolean isBigEndian)
    {
        super(in, encoding);
        // Tells how the numbers in this stream are ordered. The encoding is passed on to
        // DrdaReader.
        this.isBigEndian = isBigEndian;
    }
}
