package com.welrovo.jdbc.mongodb.phoenix.api.type;

/**
 * A time value with a fractional part
 *
 */
public interface FractionalTime {
    /**
     * Returns the nanoseconds portion of the time
     *
     * @return
     */
    int getNanos();

    /**
     * Returns the number of digits in the fractional time
     *
     * @return
     */
    int getFractionDigits();

    /**
     * Returns the formatted time
     *
     * @return
     */
    String toFormattedString();
}
