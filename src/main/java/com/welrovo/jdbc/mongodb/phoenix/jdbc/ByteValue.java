package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import com.welrovo.jdbc.mongodb.base.BaseConnection;
import com.welrovo.jdbc.mongodb.base.ShortData;

import java.sql.SQLException;

/**
 * Backed by ShortData but using type code 51.
 */
public class ByteValue extends ShortData implements TypedValue {
    protected ByteValue(BaseConnection connection) {
        setConnection(connection);
        sqlType = 51;
    }

    @Override
    public void setValue(Object value) throws SQLException {
        // Conversion is delegated to ShortData.setObject under code 51.
        setObject(51, value);
    }
}
