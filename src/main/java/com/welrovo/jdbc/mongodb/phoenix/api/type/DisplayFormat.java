package com.welrovo.jdbc.mongodb.phoenix.api.type;

/**
 * Display forms of values for logs and messages.
 */
public final class DisplayFormat {

    private DisplayFormat() {
    }

    /**
     * Returns the text unchanged when it has at most max characters, otherwise its first max
     * characters followed by "...". Null stays null.
     */
    public static String abbreviate(String value, int max) {
        // A negative max makes substring throw for non-null text; results reach max + 3
        // characters, e.g. ("abcdef", 3) gives "abc...".
        if (value == null || value.length() <= max)
            return value;
        return value.substring(0, max) + "...";
    }

    /** A time value as hh:mm:ss with its fraction, or "null". */
    public static String timeToString(TimeValue value) {
        return value == null ? "null" : TimeUtil.formatTimestamp(value);
    }
}
