package com.welrovo.jdbc.mongodb.phoenix.api.type;

/**
 * Lenient number parsing for settings.
 */
public final class NumberParser {

    private NumberParser() {
    }

    /** A decimal int, trimmed; null, empty or malformed text gives 0. */
    public static int parseDecimalInt(String text) {
        if (text == null)
            return 0;
        try {
            // Unlike IntParser, trailing characters, empty text or overflow give 0, e.g. "12a" and
            // "3000000000".
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
