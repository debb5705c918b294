package com.welrovo.jdbc.mongodb.phoenix.api.core;

/**
 * Converts attribute texts of the map files.
 */
public final class ValueConverter {

    private ValueConverter() {
    }

    /**
     * The version number of a file: the leading digits of the text, for example 12 for "12" or
     * "12.1". A missing or non-numeric version gives -1.
     */
    public static short parseVersion(String text) {
        if (text == null)
            return -1;
        // Surrounding spaces are ignored: " 12 " gives 12.
        String t = text.trim();
        int end = 0;
        while (end < t.length() && Character.isDigit(t.charAt(end)))
            end++;
        // More than four digits gives -1 (for example "12345"), which keeps the result within
        // short range.
        if (end == 0 || end > 4)
            return -1;
        return Short.parseShort(t.substring(0, end));
    }
}
