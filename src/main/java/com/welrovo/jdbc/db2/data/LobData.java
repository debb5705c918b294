package com.welrovo.jdbc.db2.data;

import com.welrovo.jdbc.db2.base.BaseConnection;
import com.welrovo.jdbc.db2.drda.DrdaConnection;
import com.welrovo.jdbc.db2.util.LobAccessor;

/**
 * The contents of a BLOB or CLOB: in memory (TYPE_BYTES), in a buffer (TYPE_BUFFER) or still on
 * the server behind a locator (TYPE_LOCATOR).
 */
public abstract class LobData implements DataLob
{
    /**
     * A new value starts as TYPE_BYTES. Only TYPE_LOCATOR values may be missing their contents.
     */
    public static final byte TYPE_BYTES = 1, TYPE_BUFFER = 2, TYPE_LOCATOR = 3;

    protected final BaseConnection connection;
    protected final DrdaConnection drdaConnection;
    protected byte type = TYPE_BYTES;
    /**
     * Counts bytes for a BLOB and characters for a CLOB.
     */
    protected long length;
    /** The server's locator of a TYPE_LOCATOR value. */
    protected int locator;

    protected LobData(BaseConnection connection, DrdaConnection drdaConnection)
    {
        this.connection = connection;
        this.drdaConnection = drdaConnection;
    }

    public byte getType()
    {
        return type;
    }

    public long getLength()
    {
        return length;
    }

    /** The accessor of a value kept in a buffer; null for others. */
    public LobAccessor getAccessor()
    {
        return null;
    }

    /** A value on the server, read when asked for through its locator. */
    public void setLocator(int locator, long length)
    {
        // Changes only the type, locator and length. Any bytes, characters or buffer already held
        // stay in place.
        this.type = TYPE_LOCATOR;
        this.locator = locator;
        this.length = length;
    }

    @Override
    public void free()
    {
        // Clears only the length. Type and locator stay as they are, and subclasses drop their own
        // contents after calling this.
        length = 0;
    }
}
