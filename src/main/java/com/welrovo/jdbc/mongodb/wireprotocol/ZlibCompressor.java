/*
 * Implements the Compressor contract with java.util.zip. Each instance keeps one Deflater and one
 * Inflater and resets the relevant one at the start of every call. Each call handles one complete
 * block. It reports a coded ConversionException when the output does not fit, the offsets are out
 * of range or the compressed data is malformed.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ZlibCompressor extends Compressor
{

    Deflater deflater = new Deflater();
    Inflater inflater = new Inflater();

    /*
     * (non-Javadoc)
     * 
     * @see com.welrovo.jdbc.mongodb.wireprotocol.Compressor#compress(byte[], int, int, byte[], int)
     */
    @Override
    public int compress(byte[] uncompressed, int offset, int length, byte[] compressed, int cursor)
            throws ConversionException
    {
        try
        {
            deflater.reset();

            // finish marks the whole input as the last block, so a single deflate call must
            // produce all of the output into the space left after cursor.
            deflater.setInput(uncompressed, offset, length);
            deflater.finish();
            int size = deflater.deflate(compressed, cursor, compressed.length - cursor);

            // If the output did not fit in the remaining space, the deflater is unfinished, and
            // the call fails with 10231 instead of returning a truncated block.
            if (!deflater.finished())
            {
                throw ErrorFactory2.newException(10231);
            }

            return size;

        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // Bad offsets or lengths surface as ArrayIndexOutOfBoundsException and are wrapped
            // along with the cause.
            throw ErrorFactory2.newException(10232, new Object[] { e });
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.welrovo.jdbc.mongodb.wireprotocol.Compressor#decompress(byte[], int, int, byte[], int)
     */
    @Override
    public int decompress(byte[] compressed, int compressedBytes, int bytesWritten, byte[] dst, int cursor)
            throws ConversionException
    {
        try
        {
            inflater.reset();

            // compressedBytes is the start offset and bytesWritten the number of compressed bytes,
            // following the parameter order of Compressor.decompress.
            inflater.setInput(compressed, compressedBytes, bytesWritten);

            int decompressed = inflater.inflate(dst, cursor, dst.length - cursor);

            // An unfinished inflater means the input ended early or the output ran out of room,
            // reported as 10234. Corrupt data raises DataFormatException, reported as 10233.
            if (!inflater.finished())
            {
                throw ErrorFactory2.newException(10234);
            }

            return decompressed;

        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            throw ErrorFactory2.newException(10235, new Object[] { e });
        }
        catch (DataFormatException e2)
        {
            throw ErrorFactory2.newException(10233, new Object[] { e2 });
        }
    }
}
