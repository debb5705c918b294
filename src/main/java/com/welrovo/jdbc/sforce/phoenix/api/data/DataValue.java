package com.welrovo.jdbc.sforce.phoenix.api.data;

import com.welrovo.jdbc.sforce.phoenix.api.type.DataType;

/** A named value with its SQL data type. */
public class DataValue {
    public final String name;
    public final DataType type;
    public final Object value;

    /**
     * Fields are set once; value is stored as passed, with no conversion to type.
     */
    public DataValue(String name, DataType type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }
}
