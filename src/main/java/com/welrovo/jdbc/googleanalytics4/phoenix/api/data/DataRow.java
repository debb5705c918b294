package com.welrovo.jdbc.googleanalytics4.phoenix.api.data;

import java.util.ArrayList;
import java.util.List;

/** The values of one row as read, by name; a missing (null) value is not added. */
public class DataRow {
    private final List<DataValue> values = new ArrayList<>();

    public void addValue(DataValue value) {
        // Null values are dropped, so a row can hold fewer values than fields read.
        if (value != null)
            values.add(value);
    }

    public List<DataValue> getValues() {
        return values;
    }

    /** The value of that name, ignoring case; null where the row has none. */
    public DataValue getValue(String name) {
        // Where two names differ only in case, the first added wins.
        for (DataValue v : values)
            if (v.getName() != null && v.getName().equalsIgnoreCase(name))
                return v;
        return null;
    }
}
