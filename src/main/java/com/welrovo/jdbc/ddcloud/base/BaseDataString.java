/*
 * Keeps a bounded character value as a char array plus a count; only the first length chars form
 * the value.
 */
package com.welrovo.jdbc.ddcloud.base;

import java.sql.SQLException;

/**
 * A character value of bounded length, held in a char buffer.
 */
public abstract class BaseDataString extends BaseDataValue
{
    public char[] charData;
    public int length;

    protected BaseDataString(BaseConnection connection, int type, int size)
    {
        super(connection, type);
        // A size of zero or less still gets a one-char buffer.
        this.charData = new char[Math.max(size, 1)];
    }

    public String getString()
    {
        return isNull ? null : new String(charData, 0, length);
    }

    @Override
    public Object getObject()
    {
        return getString();
    }

    @Override
    public BaseDataValue copy() throws SQLException
    {
        BaseDataString copy = (BaseDataString) super.copy();
        // The clone would share the array, so the copy gets its own; length is copied by the clone
        // itself.
        copy.charData = charData.clone();
        return copy;
    }
}
