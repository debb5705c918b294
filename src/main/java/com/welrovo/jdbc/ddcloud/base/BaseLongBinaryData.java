/*
 * Holds a binary value in a LobBuffer. getObject returns the bytes as an array, or an empty array
 * when the value is not null but has no buffer. copy gives the copy its own new LobBuffer filled
 * with the same bytes, so the copy and the original never share one buffer object.
 */
package com.welrovo.jdbc.ddcloud.base;

import com.welrovo.jdbc.ddcloud.util.LobBuffer;

import java.sql.SQLException;

/**
 * A binary value of any length (LONGVARBINARY, BLOB), held in a LobBuffer.
 */
public abstract class BaseLongBinaryData extends BaseDataValue
{
    public LobBuffer lobBuffer;

    protected BaseLongBinaryData(BaseConnection connection, int type)
    {
        super(connection, type);
    }

    @Override
    public Object getObject()
    {
        if (isNull)
            return null;
        return lobBuffer == null ? new byte[0] : lobBuffer.toByteArray();
    }

    @Override
    public BaseDataValue copy() throws SQLException
    {
        BaseLongBinaryData copy = (BaseLongBinaryData) super.copy();
        if (lobBuffer != null) {
            byte[] b = lobBuffer.toByteArray();
            copy.lobBuffer = new LobBuffer(b.length);
            copy.lobBuffer.write(0, b, 0, b.length);
        }
        return copy;
    }
}
