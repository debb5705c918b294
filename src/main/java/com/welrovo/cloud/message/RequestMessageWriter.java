package com.welrovo.cloud.message;

import com.welrovo.jdbc.ddcloud.util.ChunkSource;

import java.io.IOException;

/**
 * Writer of the requests sent in the body of an HTTP POST. close() completes the message; the
 * output stream stays usable for the next request.
 */
public class RequestMessageWriter extends MessageWriter
{
    public RequestMessageWriter(ChunkSource converter)
    {
        super(converter);
    }

    @Override
    public void close() throws IOException
    {
        // Flushes without closing, so the same stream can carry the next request; with no stream
        // there is nothing to flush.
        if (out != null)
            out.flush();
    }
}
