package com.welrovo.jdbc.googleanalytics4.phoenix.api.data;

/** A text value read from a response. */
public class StringValue extends DataValue {
    public StringValue(String name, String value) {
        super(name, value);
    }

    public String getData() {
        // Cannot fail: the constructor accepts only a String.
        return (String) getValue();
    }
}
