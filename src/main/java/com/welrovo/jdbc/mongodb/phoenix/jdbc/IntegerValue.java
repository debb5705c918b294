/*
 * Holds an int under type code 52, converts any Number argument, and clears pending changes on
 * each set.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import com.welrovo.jdbc.mongodb.base.BaseConnection;
import com.welrovo.jdbc.mongodb.base.IntBaseData;

import java.sql.SQLException;

public class IntegerValue extends IntBaseData implements TypedValue {
    protected IntegerValue(BaseConnection connection) {
        super(connection, 52);
    }

    @Override
    public void setValue(Object value) throws SQLException {
        setObject(52, value);
    }


    @Override
    public void setObject(int targetJDBCType, Object value) throws SQLException {
        if (value == null) {
            isNull = true;
        } else {
            // intValue narrows the number: 3.9 becomes 3 and 4,294,967,297L becomes 1, while a
            // non-Number argument throws ClassCastException.
            this.value = ((Number) value).intValue();
            isNull = false;
        }

        isdataChanged = false;
        pendingValues = null;
    }
}
