/*
 * Holds a BLOB value as a byte array or as a LobBuffer, recording its length and storage type in
 * the inherited fields. load copies the array into a buffer once, and read serves bytes from the
 * buffer when there is one, otherwise straight from the array.
 */
package com.welrovo.jdbc.db2.data;

import com.welrovo.jdbc.db2.base.BaseConnection;
import com.welrovo.jdbc.db2.drda.DrdaConnection;
import com.welrovo.jdbc.db2.util.LobAccessException;
import com.welrovo.jdbc.db2.util.LobBuffer;

import java.sql.SQLException;

/**
 * The contents of a BLOB: its bytes, or a buffer holding them.
 */
public class BlobState extends LobData
{
    private byte[] bytes;
    private LobBuffer lobBuffer;

    public BlobState(BaseConnection connection, DrdaConnection drdaConnection)
    {
        super(connection, drdaConnection);
    }

    public void setBytes(byte[] bytes)
    {
        this.bytes = bytes;
        // The array must not be null; its length becomes the value's length.
        this.length = bytes.length;
        this.type = TYPE_BYTES;
    }

    public byte[] getBytes()
    {
        return bytes;
    }

    public void setLobBuffer(LobBuffer buffer)
    {
        this.lobBuffer = buffer;
        this.length = buffer.length();
        this.type = TYPE_BUFFER;
    }

    public LobBuffer getLobBuffer()
    {
        return lobBuffer;
    }

    public byte getStorageType()
    {
        return type;
    }

    /** The whole value is here (not only a locator to it). */
    public boolean isComplete()
    {
        // Only a TYPE_LOCATOR value with neither bytes nor a buffer is incomplete; any other
        // storage type counts as complete.
        return type != TYPE_LOCATOR || bytes != null || lobBuffer != null;
    }

    /** Moves the bytes into a buffer, as the BLOB reads and writes them there. */
    public void load() throws SQLException
    {
        // Once a buffer exists, load does nothing, so repeated calls cost nothing.
        if (lobBuffer != null)
            return;
        if (bytes == null)
            throw new SQLException("The BLOB's data is on the server (locator " + locator + ") and was not sent", "HY000");
        LobBuffer buffer = new LobBuffer(bytes.length);
        try
        {
            buffer.write(0, bytes, 0, bytes.length);
        }
        catch (LobAccessException e)
        {
            throw new SQLException(e.getMessage(), "HY000", e);
        }
        lobBuffer = buffer;
    }

    /** Reads up to length bytes from position (0-based); -1 past the end. */
    public long read(long position, byte[] target, int offset, int count) throws SQLException
    {
        if (lobBuffer != null)
        {
            try
            {
                return lobBuffer.read(position, target, offset, count);
            }
            catch (LobAccessException e)
            {
                throw new SQLException(e.getMessage(), "HY000", e);
            }
        }
        // Without a buffer and without bytes, load throws, so the lines below run only with an
        // array.
        if (bytes == null)
            load();
        if (position >= bytes.length)
            return -1;
        // A 10-byte array read at position 8 with count 5 copies 2 bytes and returns 2; position
        // 10 returns -1.
        int n = (int) Math.min(count, bytes.length - position);
        System.arraycopy(bytes, (int) position, target, offset, n);
        return n;
    }

    @Override
    public void free()
    {
        // Both holders are dropped after the inherited release, so a later read reaches load and
        // throws.
        super.free();
        bytes = null;
        lobBuffer = null;
    }
}
