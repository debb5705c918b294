package com.welrovo.jdbc.mongodb.portal.impl.util;

import com.welrovo.jdbc.mongodb.util.FileLocator;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

/**
 * Helper class with static utility methods used with input stream operations.
 */
public class StreamHelper
{
    private StreamHelper() {}

    public static InputStream getInputStream(String aPathName) throws IOException
    {
        return openMaybeGzipped(FileLocator.resolveLocalFile(aPathName, null));
    }

    /**
     * Like {@link FileInputStream#FileInputStream(File)} but tries to detect GZIP header and unzip transparently if found.
     * @param aFile File name
     * @return An input stream
     * @throws IOException
     */
    public static InputStream openMaybeGzipped(File aFile) throws IOException
    {
        FileInputStream fin = new FileInputStream(aFile);
        // The header check reads and then skips back over bytes. FileInputStream allows a negative
        // skip, which rewinds it.
        return skipGzipHeader(fin) ? new GZIPInputStream(fin) : fin;
    }

    private static boolean skipGzipHeader(FileInputStream aInputStream) throws IOException
    {
        boolean ret = false;
        int skip = 0;
        // Reads up to two bytes. skip holds the negative distance back to the start of the stream.
        switch (aInputStream.read())
        {
            case -1:
                break;
            case 0x1F:
                switch (aInputStream.read())
                {
                    case -1:
                        skip = -1;
                        break;
                    case 0x8B:
                        // Both GZIP magic bytes 0x1F 0x8B were found. Rewinds so GZIPInputStream
                        // can read the header itself.
                        skip = -2;
                        ret = true;
                        break;
                    default:
                        skip = -2;
                }
                break;
            default:
                skip = -1;
        }

        // move back over the bytes read so the stream starts at the beginning again
        if (skip != 0)
            if (aInputStream.skip(skip) != skip)
                throw new IOException();
        return ret;
    }

    public static final void closeQuietly(Closeable aCloseable)
    {
        try
        {
            if (aCloseable != null)
                aCloseable.close();
        }
        catch (IOException ignore) { /* Ignored */ }
    }

    /**
     * Reads to end of stream, doubling the buffer each time it fills. For example, a 10,000-byte
     * input grows 8000 to 16000, then trims to 10000.
     */
    public static byte[] readAllBytes(java.io.InputStream aInputStream) throws java.io.IOException
    {
        byte[] buffer = new byte[8000];
        int count = 0;
        while (true)
        {
            int read = aInputStream.read(buffer, count, buffer.length - count);
            if (read < 0)
            {
                // An input of exactly 8000 bytes triggers one extra growth, and that buffer is
                // then trimmed.
                if (count < buffer.length)
                    buffer = Arrays.copyOf(buffer, count);
                return buffer;
            }
            count += read;
            if (buffer.length == count)         // buffer is full, grow!
                buffer = Arrays.copyOf(buffer, buffer.length << 1);
        }
    }
}
