/*
 * Converts any CharSequence to a char array. String, StringBuilder and StringBuffer each use their
 * own bulk copy, and CharArraySlice uses its getChars. Any other type is read through a CharBuffer
 * view of the sequence.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.type;

import com.welrovo.jdbc.mongodb.portal.impl.props.CharArraySlice;

import java.nio.CharBuffer;

public class CharSequences {

    private CharSequences() {

    }

    public static char[] toCharArray2(CharSequence cs) {

        if (cs instanceof String) {
            return ((String) cs).toCharArray();
        }

        if (cs instanceof CharArraySlice) {
            return ((CharArraySlice) cs).getChars();
        }

        // StringBuilder and StringBuffer copy their whole length in one getChars call, into a new
        // array sized from length().
        if (cs instanceof StringBuilder) {
            char[] chars = new char[cs.length()];
            ((StringBuilder) cs).getChars(0, chars.length, chars, 0);
            return chars;
        }

        if (cs instanceof StringBuffer) {

            char[] chars = new char[cs.length()];
            ((StringBuffer) cs).getChars(0, chars.length, chars, 0);
            return chars;
        }

        CharBuffer cb = CharBuffer.wrap(cs);

        if (cb.hasArray()) {

            return cb.array();
        }

        char[] chars = new char[cs.length()];

        // Reads exactly chars.length characters from the buffer's start, which covers the whole
        // sequence.
        cb.get(chars);

        return chars;
    }

    /** Same as toCharArray2. */
    public static char[] toCharArray(CharSequence cs) {
        return toCharArray2(cs);
    }
}
