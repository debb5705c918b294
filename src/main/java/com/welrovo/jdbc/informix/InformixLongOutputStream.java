/*
 * Sends a long value to the server as a series of blocks, each a SQ_BLOB short, a length short,
 * then the bytes. Written bytes gather in a 32000-byte buffer, and full blocks go to the shared
 * packet writer as soon as they fill. Close sends the remaining partial block, padded to an even
 * length, followed by a zero-length block that ends the data. Nothing here flushes the writer.
 */
package com.welrovo.jdbc.informix;

import com.welrovo.jdbc.informix.sqli.SQLITypes;
import com.welrovo.jdbc.informix.util.IfxPacketWriter;
import com.welrovo.jdbc.informix.util.SQLIException;

import java.io.IOException;
import java.io.OutputStream;

//-------------------------------------------------------------
// This class is used to write InputStream to Informix
//-------------------------------------------------------------
public class InformixLongOutputStream 
    extends OutputStream
{
    private static String footprint = "$Revision$";

    public static final int BLOCK_SIZE = 32000;

    /**
     * Holds bytes not yet sent; count is how many of them are valid.
     */
    private byte[]    buffer; 
    private int       count;
    private boolean   closed;
    IfxPacketWriter   writer;

    InformixLongOutputStream(IfxPacketWriter writer) 
    {
        buffer = new byte[BLOCK_SIZE];
        count  = 0;
        this.writer = writer;
    }

    public void write(int b) 
        throws IOException
    {
        try
        {
            // When one byte completes a block, the 31999 buffered bytes and b go out together as
            // one 32000-byte block instead of being stored.
            if (count + 1 == BLOCK_SIZE)
            {
                writer.writeShort(SQLITypes.SQ_BLOB);
                writer.writeShort(BLOCK_SIZE);
                writer.writeBytes(buffer, 0, count);
                writer.writeByte(b);
                count = 0;
            }
            else
            {
                buffer[count++] = (byte)b;
            }
        }
        catch(SQLIException e)
        {
            throw e.toIOException();
        }
    }

    public void write(byte[] b, int off, int len) 
        throws IOException
    {
        try
        {
            // Tops up a partly filled buffer from b: with count 1000 and len 40000, the 1000
            // buffered bytes plus 31000 new ones form one block, and the remaining 9000 are
            // buffered below.
            if (count != 0 && len + count > BLOCK_SIZE)
            {
                writer.writeShort(SQLITypes.SQ_BLOB);
                writer.writeShort(BLOCK_SIZE);
                writer.writeBytes(buffer, 0, count);
                writer.writeBytes(b, off, BLOCK_SIZE - count);
                off += BLOCK_SIZE - count;
                len -= BLOCK_SIZE - count;
                count = 0;
            }
            // Whole blocks go straight from b without being copied into the buffer.
            while (len >= BLOCK_SIZE)
            {
                writer.writeShort(SQLITypes.SQ_BLOB);
                writer.writeShort(BLOCK_SIZE);
                writer.writeBytes(b, off, BLOCK_SIZE);
                off += BLOCK_SIZE;
                len -= BLOCK_SIZE;
            }
            if (len > 0)
            {
                System.arraycopy(b, off, buffer, count, len);
                count += len;
            }
        }
        catch(SQLIException e)
        {
            throw e.toIOException();
        }

    }

    public void close() 
        throws IOException
    {
        // A second close sends nothing; the data already ended.
        if (closed) return;
        closed = true;
        try
        {
            if (count > 0)
            {
                writer.writeShort(SQLITypes.SQ_BLOB);
                writer.writeShort(count);
                writer.writeBytes(buffer, 0, count);
                // An odd-length block is followed by one zero pad byte, which its length does not
                // count.
                if ((count % 2) == 1) writer.writeByte(0);
            }
            // a zero-length block ends the data
            writer.writeShort(SQLITypes.SQ_BLOB);
            writer.writeShort(0);
        }
        catch(SQLIException e)
        {
            throw e.toIOException();
        }
    }
}
