package com.welrovo.jdbc.googleanalytics4.phoenix.api.data;

/** A flag of the response set to true: the service says the rows lost or hid data. */
public class DataLossValue extends DataValue {
    public DataLossValue(String name) {
        // The value is always TRUE, whatever the name.
        super(name, Boolean.TRUE);
    }
}
