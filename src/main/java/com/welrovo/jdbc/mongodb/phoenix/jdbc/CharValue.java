/*
 * Registers type code 54 on a BooleanData value and routes every setValue call to the inherited
 * setObject under that same code.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import com.welrovo.jdbc.mongodb.base.BaseConnection;
import com.welrovo.jdbc.mongodb.base.BooleanData;

import java.sql.SQLException;

public class CharValue extends BooleanData implements TypedValue {
    public CharValue(BaseConnection connection) {
        super(connection, 54);
    }

    @Override
    public void setValue(Object value) throws SQLException {
        setObject(54, value);
    }
}
