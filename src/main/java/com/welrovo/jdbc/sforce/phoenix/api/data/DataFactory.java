/*
 * One shared instance builds DataValue objects, passing name, type and value straight to the
 * constructor.
 */
package com.welrovo.jdbc.sforce.phoenix.api.data;

import com.welrovo.jdbc.sforce.phoenix.api.type.DataType;

public class DataFactory {
    public static final DataFactory instance = new DataFactory();

    public DataValue create(String name, DataType type, Object value) {
        return new DataValue(name, type, value);
    }
}
