/*
 * Registers type code 56 on a LongBaseData value and routes every setValue call to the inherited
 * setObject under that code.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import com.welrovo.jdbc.mongodb.base.BaseConnection;
import com.welrovo.jdbc.mongodb.base.LongBaseData;

import java.sql.SQLException;

public class LongValue extends LongBaseData implements TypedValue {
    public LongValue(BaseConnection connection) {
        super(connection, 56);
    }

    @Override
    public void setValue(Object value) throws SQLException {
        setObject(56, value);
    }
}
