/*
 * Streams a long value from the server to the caller. Nothing is sent until the first read, which
 * sends the given bytes in a fetch request over the statement's connection, collects every reply
 * chunk, and joins them into one in-memory array. Both read methods then serve bytes from that
 * array by advancing one position. Close moves that position to the end, so later reads return -1
 * without ever fetching. The reader and writer come from the statement's communication object, so
 * this stream shares that connection with the statement.
 */
package com.welrovo.jdbc.informix;

import com.welrovo.jdbc.informix.sqli.SQLICommunication;
import com.welrovo.jdbc.informix.sqli.SQLITypes;
import com.welrovo.jdbc.informix.util.IfxPacketReader;
import com.welrovo.jdbc.informix.util.IfxPacketWriter;
import com.welrovo.jdbc.informix.util.SQLIException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

//-------------------------------------------------------------
// This class is used to read InputStream from Informix
//-------------------------------------------------------------
public class InformixLongInputStream
    extends InputStream
{
    private static String footprint = "$Revision$";

    private SQLICommunication   comm;
    private InformixImplStatement    statement;
    protected IfxPacketReader         reader = null;
    protected IfxPacketWriter         writer = null;
    /**
     * Bytes sent unchanged after the SQ_FETCHBLOB code to say which value to fetch.
     */
    private byte[]                 data;
    private byte[]                 buffer;
    /**
     * Set true once a fetch has been attempted or the stream closed; it is never reset, so the
     * request goes out at most once.
     */
    private boolean                fetched;
    private int                    totalLength;
    private int                    readPos;

    InformixLongInputStream(InformixImplStatement statement, byte[] data)
    {
        this.statement = statement;
        this.data      = data;
        this.comm      = statement.comm;
        this.reader    = comm.getReader();
        this.writer    = comm.getWriter();
        totalLength    = 0;
        readPos        = 0;
        fetched        = false;
        buffer         = null;
    }

    /**
     * Sets fetched before any I/O, so a fetch that throws is not tried again by a later read.
     */
    private void fetchData()
        throws SQLIException, SQLException
    {
        // send the request for the long data, then read it back in chunks
        fetched = true;
        statement.protocolStatement.writePacket(SQLITypes.SQ_ID);
        writer.writeShort(SQLITypes.SQ_FETCHBLOB);
        writer.writeBytes(data, 0, data.length);
        statement.protocolStatement.writePacket(SQLITypes.SQ_EOT);
        writer.flush();

        List chunks = null;
        Object  ch     = null;

        // Each chunk is a tag short, then a length short, then the bytes; a zero length ends the
        // list. Chunks of 3 and 4 bytes give a totalLength of 7, with one pad byte skipped after
        // the odd 3-byte chunk.
        while (true)
        {
            // skip the chunk tag
            reader.readShort();
            short len = reader.readShort();
            if (len == 0) break;

            if (chunks == null) chunks = new ArrayList();
            byte[] tmp = new byte[len];
            reader.readFully(tmp, 0, len);
            chunks.add(tmp);
            if ((len % 2) == 1) reader.skipPadByte();
            totalLength += len;
        }

        // Reads the server reply that follows the chunks before the collected data is joined.
        statement.protocolStatement.processReply();

        buffer = new byte[totalLength];
        // With no chunks the list was never created, so this returns before touching it; the
        // buffer is then empty and reads return -1.
        if (totalLength == 0) return;

        int chunkCount = chunks.size();
        int pos       = 0;
        for (int i = 0; i < chunkCount; ++ i)
        {
            byte[] tmp = (byte[])chunks.get(i);
            System.arraycopy(tmp, 0, buffer, pos, tmp.length);
            pos += tmp.length;
        }
    }

    /**
     * Fetches on the first read. Protocol errors are raised as IOException.
     */
    public int read() throws IOException
    {
        try
        {
            if (fetched == false) fetchData();
            // buffer may be NULL if the fetchData fail with SQLException
            if (readPos >= totalLength) return -1;
            return buffer[readPos ++] & 0xFF;
        }
        catch(SQLException e)
        {
            throw new IOException(e.getMessage(), e);
        }
        catch(SQLIException e)
        {
            throw e.toIOException();
        }
    }

    public int read(byte[] b, int offset, int len) throws IOException
    {
        try
        {
            if (fetched == false) fetchData();
            if (readPos >= totalLength) return -1;
            // Clamps the request to what remains: with 7 bytes, readPos 5 and len 10, two bytes
            // are copied and 2 is returned.
            if (len > (totalLength - readPos)) len = totalLength - readPos;
            System.arraycopy(buffer, readPos, b, offset, len);
            readPos += len;
            return len;
        }
        catch(SQLException e)
        {
            throw new IOException(e.getMessage(), e);
        }
        catch(SQLIException e)
        {
            throw e.toIOException();
        }
    }

    public void close()
    {
        // Marking the stream fetched and moving to the end makes later reads return -1 without
        // sending a request.
        fetched = true;
        readPos = totalLength;
    }

}
