package com.welrovo.jdbc.mongodb.phoenix.api.type;

/**
 * Text helpers for rendering values as JSON-like text.
 */
public final class TextUtils {

    private TextUtils() {
    }

    /** Appends the value as a quoted, escaped JSON string. */
    public static void appendQuoted(StringBuilder builder, String value) {
        // Quoting and escaping follow JsonWriter, so strings render alike in both.
        JsonWriter.appendQuoted(builder, value);
    }
}
