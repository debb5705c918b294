/*
 * Pairs a name with a value read from a response; DataRow finds values by this name, ignoring
 * case.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api.data;

/** A named value read from a response. */
public class DataValue {
    private final String name;
    private final Object value;

    public DataValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
