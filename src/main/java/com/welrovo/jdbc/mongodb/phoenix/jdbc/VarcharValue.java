/*
 * Registers type code 55 on a DecimalData value and routes every setValue call to the inherited
 * setObject under that code.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import com.welrovo.jdbc.mongodb.base.BaseConnection;
import com.welrovo.jdbc.mongodb.base.DecimalData;

import java.sql.SQLException;

public class VarcharValue extends DecimalData implements TypedValue {
    protected VarcharValue(BaseConnection connection) {
        setConnection(connection);
        columnType = 55;
    }

    @Override
    public void setValue(Object value) throws SQLException {
        setObject(55, value);
    }
}
