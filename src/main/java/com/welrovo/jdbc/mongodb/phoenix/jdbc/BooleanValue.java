/*
 * Turns a BinaryBytes argument into a 0 or 1 byte under type code 61, and treats a null argument
 * or a BinaryBytes that reports null as SQL NULL.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import com.welrovo.jdbc.mongodb.base.BaseConnection;
import com.welrovo.jdbc.mongodb.base.ByteData;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.BinaryBytes;

import java.sql.SQLException;

public class BooleanValue extends ByteData implements TypedValue {
    public BooleanValue(BaseConnection connection) {
        super(connection, 61);
    }

    @Override
    public void setValue(Object value) throws SQLException {
        if (value == null || ((BinaryBytes) value).isNull()) {
            setNull();
        } else {
            byte[] bytes = ((BinaryBytes) value).getBytes();

            // The array must hold at least one element, and only the first is read: {5, 0} gives 1
            // and {0, 7} gives 0.
            this.value = (byte) (bytes[0] != 0 ? 1 : 0);
            isNull = false;
        }
    }
}
