/*
 * An integer data element whose type is reported as Position instead of an integer type; value
 * storage comes from IntegerValue, and it prints as name:Position:value.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

public class PositionField extends IntegerValue {

    PositionField(String name, int value) {
        super(name, value);
    }

    @Override
    public DataType getDataType() {
        return DataType.Position;
    }

    @Override
    public String toString() {
        return _name + ":Position:" + super.getValue();
    }
}
