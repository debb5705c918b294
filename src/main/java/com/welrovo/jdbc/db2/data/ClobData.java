package com.welrovo.jdbc.db2.data;

import com.welrovo.jdbc.db2.base.BaseConnection;
import com.welrovo.jdbc.db2.drda.DrdaConnection;
import com.welrovo.jdbc.db2.util.CharsetConverter;
import com.welrovo.jdbc.db2.util.LobAccessException;
import com.welrovo.jdbc.db2.util.LobAccessor;

import java.sql.SQLException;

/**
 * The contents of a CLOB: its characters, or an accessor over a buffer holding them, and the
 * converter of the encoding the server sent them in.
 */
public class ClobData extends LobData
{
    private final CharsetConverter converter;
    private char[] chars;
    private LobAccessor accessor;
    private boolean closed;

    public ClobData(BaseConnection connection, DrdaConnection drdaConnection, CharsetConverter converter)
    {
        super(connection, drdaConnection);
        this.converter = converter;
    }

    public CharsetConverter getConverter()
    {
        return converter;
    }

    public void setChars(char[] chars)
    {
        this.chars = chars;
        // For a CLOB, length counts characters, not bytes.
        this.length = chars.length;
        this.type = TYPE_BYTES;
    }

    public char[] getChars()
    {
        return chars;
    }

    public void setAccessor(LobAccessor accessor) throws LobAccessException
    {
        // The accessor is stored before its length is read. If length() throws, the accessor stays
        // set while length and type keep their earlier values.
        this.accessor = accessor;
        this.length = accessor.length();
        this.type = TYPE_BUFFER;
    }

    @Override
    public LobAccessor getAccessor()
    {
        return accessor;
    }

    /** The value is read to its end: nothing more comes from the server. */
    public boolean isClosed()
    {
        // Any value that is not a locator counts as closed. A locator value counts as closed only
        // after materialize or free.
        return closed || type != TYPE_LOCATOR;
    }

    /** Puts the characters into an accessor, as the CLOB reads and writes them there. */
    public void materialize() throws SQLException
    {
        if (accessor != null)
            return;
        // A locator value whose characters were not sent cannot be put in an accessor.
        if (chars == null)
            throw new SQLException("The CLOB's data is on the server (locator " + locator + ") and was not sent", "HY000");
        LobAccessor loaded = new LobAccessor();
        try
        {
            loaded.writeChars(0, chars, 0, chars.length);
        }
        catch (LobAccessException e)
        {
            throw new SQLException(e.getMessage(), "HY000", e);
        }
        accessor = loaded;
        // closed becomes true only after every character is written into the accessor.
        closed = true;
    }

    /** Reads characters from a 1-based position; -1 past the end. */
    public long readLocatorChars(long position, char[] target, int offset, int count) throws SQLException
    {
        // Materializes first, so a locator value with no characters throws here. Position 1 reads
        // from offset 0 of the accessor.
        materialize();
        try
        {
            return accessor.readChars(position - 1, target, offset, count);
        }
        catch (LobAccessException e)
        {
            throw new SQLException(e.getMessage(), "HY000", e);
        }
    }

    @Override
    public void free()
    {
        super.free();
        chars = null;
        accessor = null;
        // After free, isClosed reports true whatever the type.
        closed = true;
    }
}
