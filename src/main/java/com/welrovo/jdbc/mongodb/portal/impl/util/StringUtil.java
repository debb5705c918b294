package com.welrovo.jdbc.mongodb.portal.impl.util;

import java.util.Arrays;

public class StringUtil {
    private StringUtil() {} // can't be instantiated.

    //-----------------------------------------------------------------------------------
    // Quoted string operations
    //-----------------------------------------------------------------------------------

    public static final char SINGLE_QUOTE = '\'';

    /**
     * Quote a string if necessary. A string needs quoting if it contains any of
     * the following characters: <code>" ' ; =</code>.
     *
     * @param sval the string to be quoted if necessary
     *
     * @return the quoted string
     */
    public static String quoteIfNeeded(String sval) {
        return quoteIfNeeded(sval, SINGLE_QUOTE);
    }

    /**
     * Quote a string if necessary. A string needs quoting if it contains any of
     * the following characters: <code>" ' ; =</code>.
     *
     * @param sval the string to be quoted if necessary
     * @param qchar the quoting character (either <code>'</code> or
     *        <code>"</code>)
     *
     * @return the quoted string
     */
    public static String quoteIfNeeded(String sval, char qchar) {
        // The quoting character is checked even when the string would be returned unchanged.
        if (qchar != SINGLE_QUOTE && qchar != '"')
            throw new IllegalArgumentException("Invalid quoting character");
        if (needsQuoting(sval))
            return quoteWith(sval, qchar);
        else
            return sval;
    }

    /**
     * Quote a string with single quotes. Single quotes in the string to be
     * quoted are doubled.
     *
     * @param sval the string to be quoted
     *
     * @return the quoted string
     */
    public static String quote(String sval) {
        return quoteWith(sval, SINGLE_QUOTE);
    }

    /**
     * Quote a string with either single or double quotes. Quotes in the string
     * to be quoted are doubled.
     *
     * @param sval the string to be quoted
     *
     * @param qchar the quoting character (either <code>'</code> or
     *        <code>"</code>)
     *
     * @return the quoted string
     */
    public static String quoteWith(String sval, char qchar) {
        StringBuilder s = new StringBuilder();
        s.append(qchar);
        for (int idx=0,len=sval.length(); idx < len; idx++) {
            char ch = sval.charAt(idx);
            // Embedded quote characters and backslashes are doubled, so it's becomes 'it''s'.
            if (ch == qchar || ch == '\\') {
                s.append(ch).append(ch);
            }
            else {
                s.append(ch);
            }
        }
        s.append(qchar);
        return s.toString();
    }

    public static boolean needsQuoting(String sval) {
        // A string with the same quote at both ends counts as already quoted and is never
        // requoted, even if it contains ; or =.
        if (isQuoted(sval))
            return false;
        for (int pos=0,len=sval.length(); pos<len; pos++) {
            switch (sval.charAt(pos)) {
            case '"':
            case '\'':
            case ';':
            case '=':
                return true;
            }
        }
        return false;
    }

    public static boolean isQuoted(String sval) {
        // Needs at least two characters, so a lone ' is not quoted. 'abc" is not quoted either,
        // because the ends differ.
        if (sval.length() < 2)
            return false;
        char ch = sval.charAt(0);
        if (ch != SINGLE_QUOTE && ch != '"')
            return false;
        return ch == sval.charAt(sval.length()-1);
    }

    public static String unquote(String sval) {
        if (!isQuoted(sval))
            return sval;
        char    quotingChar = sval.charAt(0);
        // Two characters shorter than the input is an upper bound. The array is trimmed to what
        // was written.
        char[]  data        = new char[sval.length()-2];
        int     idx         = 0;
        for (int pos=1,len=sval.length()-1; pos<len; ) {
            char ch = sval.charAt(pos++);
            // A backslash or the quote character makes the next character literal, so 'it''s'
            // unquotes to it's and 'a\;b' to a;b.
            if (ch == '\\' || ch == quotingChar)
                ch = sval.charAt(pos++);
            data[idx++] = ch;
        }
        if (idx <= data.length)
            data = Arrays.copyOf(data, idx);
        return String.valueOf(data);
    }
}
