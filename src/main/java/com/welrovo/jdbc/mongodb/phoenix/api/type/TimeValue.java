package com.welrovo.jdbc.mongodb.phoenix.api.type;

public interface TimeValue extends FractionalTime {


    /**
     * Time values add an int form to the fractional-time contract.
     */
    public int toIntValue();


    /** The seconds part; see toIntValue. */
    default int getFirstPart() {
        return toIntValue();
    }

    /** The nanoseconds part; see getNanos. */
    default int getSecondPart() {
        return getNanos();
    }

    /** The text form; see toFormattedString. */
    default String toText() {
        return toFormattedString();
    }
}
