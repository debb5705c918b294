/*
 * Holds shared constants and null-tolerant string and stream helpers: the UTF-8 charset and one
 * ObjectMapper used to read response JSON, character stripping, a blank test and a close that
 * ignores I/O errors.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api.core;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import com.fasterxml.jackson.databind.ObjectMapper;

/** Small helpers shared by the framework. */
public final class CoreUtils {
    public static final Charset CHARSET = StandardCharsets.UTF_8;
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private CoreUtils() {
    }

    /** The text without any of the given characters. */
    public static String stripChars(String text, String chars) {
        // A null text gives null, but chars must not be null; for example, stripChars("a-b_c",
        // "-_") gives "abc".
        if (text == null)
            return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
            if (chars.indexOf(text.charAt(i)) < 0)
                sb.append(text.charAt(i));
        return sb.toString();
    }

    public static boolean isBlank(String text) {
        // Whitespace-only text counts as blank, so "  " gives true.
        return text == null || text.trim().isEmpty();
    }

    public static void closeQuietly(Closeable closeable) {
        // A null argument is skipped, and an IOException from close is dropped.
        if (closeable != null)
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
    }
}
