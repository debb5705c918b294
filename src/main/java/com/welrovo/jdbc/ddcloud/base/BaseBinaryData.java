/*
 * Holds a binary value in a buffer sized once to the maximum length, where byteLength tells how
 * much of it holds data; reads return a copy of only those bytes.
 */
package com.welrovo.jdbc.ddcloud.base;

import java.sql.SQLException;

/**
 * A binary value of bounded length.
 */
public abstract class BaseBinaryData extends BaseDataValue
{
    public byte[] bytes;
    public int byteLength;

    protected BaseBinaryData(BaseConnection connection, int type, int maxLength)
    {
        super(connection, type);
        // A negative maximum length gives an empty buffer instead of an exception.
        this.bytes = new byte[Math.max(maxLength, 0)];
    }

    public byte[] toBytes()
    {
        if (isNull)
            return null;
        byte[] result = new byte[byteLength];
        System.arraycopy(bytes, 0, result, 0, byteLength);
        return result;
    }

    @Override
    public Object getObject()
    {
        return toBytes();
    }

    @Override
    public BaseDataValue copy() throws SQLException
    {
        BaseBinaryData copy = (BaseBinaryData) super.copy();
        // The copy gets its own buffer, so later changes to one value do not show in the other.
        copy.bytes = bytes.clone();
        return copy;
    }
}
