package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import com.welrovo.jdbc.mongodb.base.BaseConnection;
import com.welrovo.jdbc.mongodb.base.BytesData;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.BinaryBytes;

import java.sql.SQLException;

/**
 * Holds raw bytes taken from a BinaryBytes wrapper.
 */
public class BinaryValue extends BytesData implements TypedValue {
    protected BinaryValue(BaseConnection connection) {
        setConnection(connection);
        sqlType = 57;
    }

    @Override
    public void setValue(Object value) throws SQLException {
        if (value == null) {
            setNullType();
        } else {
            // A non-null wrapper can still hold null bytes, which is stored as SQL NULL.
            byte[] bytes = ((BinaryBytes) value).getBytes();

            // The wrapped and cached state is cleared so that no stale object from an earlier
            // value is returned.
            isWrapped = false;
            cachedValue = null;
            if (bytes == null) {
                isNull = true;
                this.bytes = null;
            } else {
                isNull = false;
                this.bytes = bytes;
            }
        }
    }
}
