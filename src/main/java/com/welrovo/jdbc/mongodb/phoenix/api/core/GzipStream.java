package com.welrovo.jdbc.mongodb.phoenix.api.core;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * A wrapper class that detects if whatever is inside the input stream has a GZIP
 * magic number, in which case the data is read through a {@link GZIPInputStream}
 * over original input stream.
 *
 */
public class GzipStream extends FilterInputStream
{
    /**
     * Creates an instance of the stream.
     *
     * @param input original input stream. Note that the class wraps input stream in {@link BufferedInputStream}
     *           for caching, unless the input stream supports {@link #mark(int)} operation.
     * @throws IOException in case of unpacking errors
     */
    public GzipStream(InputStream input) throws IOException
    {
        super(input);

        // Checks at most twice, so data gzipped twice is unwrapped twice. The loop stops at the
        // first layer without the magic number.
        for (int i = 2; i > 0; --i)
        {
            if (!in.markSupported())
            {
                in = new BufferedInputStream(in);
            }

            // Peeks two bytes and rewinds, so the next reader still sees them.
            in.mark(2);
            int b1 = in.read();
            int b2 = b1 == -1 ? -1 : in.read();
            in.reset();

            // The magic number's low byte must come first, then its high byte.
            if (b1 == (GZIPInputStream.GZIP_MAGIC & 0xFF) && b2 == (GZIPInputStream.GZIP_MAGIC >> 8))
            {
                in = new GZIPInputStream(in);
            }
            else
            {
                break;
            }
        }
    }

    @Override
    public int read(byte [] buffer, int offset, int len) throws IOException
    {
        // Delegates to the current in, which may be a GZIPInputStream.
        return in.read(buffer, offset, len);
    }
}
