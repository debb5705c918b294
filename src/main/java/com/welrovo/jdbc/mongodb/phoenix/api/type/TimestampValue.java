package com.welrovo.jdbc.mongodb.phoenix.api.type;

public interface TimestampValue extends FractionalTime {


    /**
     * Timestamps expose both a long form and a text form.
     */
    public long getLongValue();

    public String getText();

    /** Seconds since the epoch; see getLongValue. */
    default long getSeconds() {
        return getLongValue();
    }
}
