/*
 * Stores a binary column value under type code 57 by unwrapping a BinaryBytes object into the byte
 * array held by BytesData; a null object or a null array both leave the value as SQL NULL.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import com.welrovo.jdbc.mongodb.base.BaseConnection;
import com.welrovo.jdbc.mongodb.base.BytesData;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.BinaryBytes;

import java.sql.SQLException;

public class BinaryValue extends BytesData implements TypedValue {
    protected BinaryValue(BaseConnection connection) {
        setConnection(connection);
        columnType = 57;
    }

    @Override
    public void setValue(Object value) throws SQLException {
        if (value == null) {
            setNull();
        } else {
            // A non-null argument must be a BinaryBytes, or the cast throws ClassCastException.
            byte[] bytes = ((BinaryBytes) value).getBytes();

            // The pending-value state is cleared so that no stale value from an earlier one is
            // applied.
            isdataChanged = false;
            pendingValues = null;
            if (bytes == null) {
                isNull = true;
                this.bytes = null;
            } else {
                isNull = false;
                // The array is kept by reference, so later changes to it by the caller show in
                // this value.
                this.bytes = bytes;
            }
        }
    }
}
