/*
 * Copies a CharSequence into a new char array of the same length, with one charAt call per
 * position.
 */
package com.welrovo.jdbc.sforce.phoenix.api.type;

public final class CharArrayUtil {
    private CharArrayUtil() {
    }

    public static char[] toCharArray(CharSequence s) {
        char[] c = new char[s.length()];
        for (int i = 0; i < c.length; i++) {
            c[i] = s.charAt(i);
        }
        return c;
    }
}
