package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import com.welrovo.jdbc.mongodb.base.BaseConnection;
import com.welrovo.jdbc.mongodb.base.StringValue;

import java.sql.SQLException;

/**
 * Backed by StringValue but using type code 51.
 */
public class ByteValue extends StringValue implements TypedValue {
    protected ByteValue(BaseConnection connection) {
        setConnection(connection);
        columnType = 51;
    }

    @Override
    public void setValue(Object value) throws SQLException {
        // Conversion is delegated to StringValue.setObject under code 51.
        setObject(51, value);
    }
}
