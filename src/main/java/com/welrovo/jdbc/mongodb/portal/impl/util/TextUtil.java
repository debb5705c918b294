package com.welrovo.jdbc.mongodb.portal.impl.util;

/**
 * Text helpers under the names some callers use; the work is done by Strings.
 */
public final class TextUtil {
    private TextUtil() {
    }

    public static boolean isEmpty(CharSequence text) {
        return Strings.isEmptySequence(text);
    }

    /**
     * The separator is one character, not a regular expression.
     */
    public static String[] split(CharSequence text, char separator) {
        return Strings.splitOnChar(text, separator);
    }
}
