package com.welrovo.jdbc.ddcloud.util;

import java.nio.charset.Charset;

/**
 * The connection's conversion buffers as the parameters use them; the work is ChunkSource's.
 */
public class BufferPool extends ChunkSource
{
    /**
     * Uses UTF-8, as ChunkSource does.
     */
    public BufferPool()
    {
        super();
    }

    /**
     * Conversions use the given character set.
     */
    public BufferPool(Charset charset)
    {
        super(charset);
    }
}
