package com.welrovo.jdbc.mongodb.phoenix.api.type;

/**
 * Reads the leading decimal digits of a text as an int.
 */
public final class IntParser {

    private IntParser() {
    }

    /**
     * Parses the digits at the start of the text (after an optional sign), stopping at the first
     * other character. Text without leading digits gives 0; values beyond int saturate.
     */
    public static int parse(String text) {
        if (text == null)
            return 0;
        int i = 0;
        int n = text.length();
        boolean negative = false;
        // A lone sign or no digits gives 0.
        if (i < n && (text.charAt(i) == '-' || text.charAt(i) == '+')) {
            negative = text.charAt(i) == '-';
            i++;
        }
        long value = 0;
        for (; i < n; i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9')
                break;
            value = value * 10 + (c - '0');
            // Capping at MAX_VALUE + 1 keeps long digit runs from overflowing and lets
            // "-2147483648" reach MIN_VALUE.
            if (value > Integer.MAX_VALUE + 1L)
                value = Integer.MAX_VALUE + 1L;
        }
        if (negative)
            value = -value;
        // A positive cap becomes MAX_VALUE, e.g. "99999999999" gives 2147483647.
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }
}
