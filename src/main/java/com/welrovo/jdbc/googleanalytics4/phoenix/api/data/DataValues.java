package com.welrovo.jdbc.googleanalytics4.phoenix.api.data;

/** Makes data values of the kind their content calls for. */
public final class DataValues {
    public static final DataValues FACTORY = new DataValues();

    private DataValues() {
    }

    public DataValue create(String name, Object value) {
        // Strings are tested first. Any Boolean TRUE becomes a data-loss flag whatever its name,
        // while FALSE stays a plain value.
        if (value instanceof String)
            return new StringValue(name, (String) value);
        if (Boolean.TRUE.equals(value))
            return new DataLossValue(name);
        return new DataValue(name, value);
    }
}
