package com.welrovo.jdbc.mongodb.util;

import java.lang.reflect.Field;
import java.util.StringTokenizer;

public class DigitWriter {
    private static String footprint = "$Revision$";
	
    public static final int FLAG_NONE   = 0;

    public static final int FLAG_SINGLE = 1;

    public static final int FLAG_DOUBLE = 2;

    public static Field valueField = null;
    public static Field offsetField = null;
    static {
        try {
            // String internals are reflected only on spec version 1.6 or lower; elsewhere both
            // fields stay null, so the public String API is used.
            if (Platform.getSpecVersion() <= 1.6) {
                valueField = String.class.getDeclaredField("value");
                valueField.setAccessible(true);
                offsetField = String.class.getDeclaredField("offset");
                offsetField.setAccessible(true);
            }
        } catch (Exception ignore) {
            //If the JVM does not have the fields, resort to using safe API
            valueField = null;
            // Any failure clears both fields, so getCharsUnsafe() and getOffsetUnsafe() always
            // fall back together.
            offsetField = null;
        }
    }
	
    /**
     * Attempts to locate a substring within a string, ignoring
     * the case of the characters.
     *
     * @param string the string to look into.
     * @param key    the substring to look for.
     *
     * @return an index to the string where the substring is found,
     *         -1 if its not found.
     */
    public static int indexOfIgnoreCase(String string, String key) {

        final int len = key.length();
        // An empty key gives -1, unlike String.indexOf, which gives 0.
        if (len == 0) {
            return -1;
        }

        for (int idx=0; idx<string.length(); idx++) {
            // regionMatches returns false once the key runs past the end, so scanning every index
            // is safe.
            if (string.regionMatches(true, idx, key, 0, len)) {
                return idx;
            }
        }

        return -1;

    }
	
    /**
     * Counts the whitespace characters starting from a given
     * position in the string, up to the next non-whitespace
     * character or the end of the string.
     *
     * @param theString the string to be examined.
     * @param posn      the starting position of the scan.
     *
     * @return the number of characters skipped.
     */
    public static int countLeadingWhitespace(String theString, int posn) {
        int retVal = 0;
        while((posn < theString.length())&&
              (Character.isWhitespace(theString.charAt(posn)))) {
            ++retVal;
            ++posn;
        }
        return retVal;
    }
	
    /**
     * Returns the text from "from" up to but not including the terminator, or to the end when it
     * is absent. A terminator at "from" itself returns the terminator as a one-char string, and a
     * start at or past the end returns null. For example, ("ab;c", 0, ';') gives "ab", and (";x",
     * 0, ';') gives ";".
     */
    public static String substringUntil(String target, int from,
                                        char terminator) {
        String result = null;
        while (from < target.length()) {
            char ch = target.charAt(from);
            if (ch == terminator) {
                if (result == null) {
                    result = new String(new char[] { terminator });
                }
                break;
            }
            if (result == null) {
                result = new String();
            }
            result += ch;
            ++from;
        }
        return result;
    }
	
    /**
     * Splits the source string at the delimiters given in elements[0]
     * and appends each token followed by elements[1], elements[2], ...
     * to the target; one further token, if any, is appended as it is.
     *
     * @param source   the input string.
     * @param elements the delimiters followed by the elements that
     *                 are inserted after the tokens of the source string.
     * @param target   the buffer where the resulting string
     *                 is appended into.
     * @param addQuote boolean indicating if each inserted element
     *                 should be wrapped in single quotes.
     */
    public static void appendInterleaved(String source, String[] elements,
                                         StringBuilder target,
                                         boolean addQuote) {
        StringBuilder curBuff = null;
        String str = null;
        int idx = 1;
        // With a null source or null elements, the source is appended unchanged, and nothing is
        // appended when it is null.
        if (source == null || elements == null) {
            str = source;
        } else {
            // Only elements[0] is used as delimiters, and StringTokenizer treats each of its chars
            // as a delimiter.
            StringTokenizer st = new StringTokenizer(source, elements[idx - 1]);
            // This stops when tokens or inserts run out. Source "a?b?c?d" with elements {"?", "1",
            // "2"} gives "a1b2c", and "d" is dropped.
            while (st.hasMoreTokens() && idx < elements.length) {
                String s = st.nextToken();
                if (curBuff == null) {
                    curBuff = new StringBuilder(s);
                } else {
                    curBuff.append(s);
                }
                int l = curBuff.length();
                if (addQuote) {
                    curBuff.insert(l, "'" + elements[idx] + "'");
                } else {
                    curBuff.insert(l, elements[idx]);
                }
                idx++;
            }
            if (curBuff != null) {
                str = curBuff.toString();
            }
            if (st.hasMoreTokens()) {
                str = (str == null) ? st.nextToken() : str + st.nextToken();
            }
        }
        if (str != null) {
            target.append(str);
        }
    }
	
    /**
     * determines if the supplied char is an alphanumeric.
     *
     * @param ch the value to check.
     * @return <code>true</code> if its alphanumeric.
     */
    public static boolean isAlphanumeric(char ch) {
        // ASCII letters and digits only; accented letters count as non-alphanumeric.
        return (((ch >= 'a') && (ch <= 'z')) ||
                ((ch >= 'A') && (ch <= 'Z')) ||
                ((ch >= '0') && (ch <= '9')));
    }
	
    /**
     * compares two strings in an ignore-case manner.
     *
     * @param str1 the first string to compare.
     * @param str2 the second string to compare.
     * @return 1, 0 or -1 in the manner of String.compareTo.
     */
    public static int compareIgnoreCase(String str1, String str2) {
        int str1len   = str1.length();
        int str2len   = str2.length();
        int idx;
        char chr1;
        char chr2;
        char chr1Upper;
        char chr2Upper;
        for (idx = 0; idx < str1len && idx < str2len; ++idx) {
            chr1 = str1.charAt(idx);
            chr2 = str2.charAt(idx);
            // Chars are compared upper-cased, and results are reduced to +1 or -1. Strings equal
            // up to case then differ only by length.
            if (chr1 != chr2) {
                chr1Upper = Character.toUpperCase(chr1);
                chr2Upper = Character.toUpperCase(chr2);
                if (chr1Upper != chr2Upper) {
                    return (chr1Upper - chr2Upper) > 0 ? 1 : -1;
                }
            }
        }
        /*
         * At this point, one was too short or we have 2 same strings
         * with possibly only a difference in case
         */
        return (str1len == str2len) ? 0
            :   ((str1len < str2len) ? -1 : 1);
    }
	
    /**
     * a slightly different ignore-case compare that orders
     * non-alphanumeric characters before alphanumeric ones.
     *
     * @param str1 the first string to compare.
     * @param str2 the second string to compare.
     * @return 1, 0 or -1 in the manner of String.compareTo.
     */
    public static int compareAlphanumericFirst(String str1, String str2) {
        int str1len   = str1.length();
        int str2len   = str2.length();
        int idx;
        char chr1;
        char chr2;
        char chr1Upper;
        char chr2Upper;
        boolean isChr1Alpha;
        boolean isChr2Alpha;
        for (idx = 0; idx < str1len && idx < str2len; ++idx) {
            chr1 = str1.charAt(idx);
            chr2 = str2.charAt(idx);
            if (chr1 != chr2) {
                chr1Upper = Character.toUpperCase(chr1);
                chr2Upper = Character.toUpperCase(chr2);
                if (chr1Upper != chr2Upper) {
                    // The test uses the original chars. "_a" against "aa" gives -1, although '_'
                    // (0x5F) upper-cases above 'A' (0x41).
                    isChr1Alpha = isAlphanumeric(chr1);
                    isChr2Alpha = isAlphanumeric(chr2);
                    if ((!isChr1Alpha) && (isChr2Alpha)) {
                        return -1;
                    }
                    if ((isChr1Alpha) && (!isChr2Alpha)) {
                        return 1;
                    }
                    return (chr1Upper - chr2Upper) > 0 ? 1 : -1;
                }
            }
        }
        /*
         * At this point, one was too short or we have 2 same strings
         * with possibly only a difference in case
         */
        return (str1len == str2len) ? 0
            :   ((str1len < str2len) ? -1 : 1);
    }
	
    /**
     * Trims a string: mode 0 trims both ends, mode 1 the leading
     * whitespace, mode 2 the trailing whitespace and control characters.
     *
     * @param theString the string to trim, may be <code>null</code>.
     * @param trimMode  the trim mode.
     *
     * @return the trimmed string, <code>null</code> for a <code>null</code> input.
     */
    public static String trimByMode(String theString, int trimMode) {

        String retVal = null;
        int posn   = 0;
        int len    = 0;
        int tLen   = 0;

        if (theString != null) {

            // String.trim() strips chars up to ' ' at both ends. A mode other than 0, 1 or 2
            // returns the string unchanged.
            if (trimMode == 0) {
                retVal = theString.trim();
            } else {

                len  = theString.length();

                if (trimMode == 1) {
                    posn = countTrimmable(theString, 0, trimMode);
                } else if (trimMode == 2) {
                    // For example, "ab \t" has 2 trailing trimmable chars, so tLen is 2 and the
                    // result is "ab".
                    tLen = len - countTrimmable(theString, 0, trimMode);
                }

                if (trimMode == 2) {
                    retVal = theString.substring(posn, tLen);
                } else {
                    retVal = theString.substring(posn);
                }

            }

        }

        return retVal;

    }
	
    /**
     * Counts the characters to trim: for mode 2 the trailing whitespace
     * and control characters from the end (or from posn going backwards),
     * otherwise the whitespace starting at posn.
     *
     * @param theString the string to examine.
     * @param posn      the starting position.
     * @param trimMode  the trim mode.
     *
     * @return the number of trimmable characters.
     */
    public static int countTrimmable(String theString, int posn, int trimMode) {

        char theChar;
        int retVal = 0;
        int len = theString.length();

        if (trimMode == 2) {

            int checkPos = len - 1;

            // A posn of 0 or less starts at the last char; a positive posn scans backwards from
            // there. A posn past the end, or an empty string, counts 0.
            if ((posn <= 0) && (len > 0)) {
                posn = checkPos;
            }

            while ((posn >= 0) && (posn <= checkPos)) {
                theChar = theString.charAt(posn);
                // The check below ' ' also catches control chars that isWhitespace misses, such as
                // '\0'.
                if ((Character.isWhitespace(theChar)) ||
                    (theChar < ' ')) {
                    ++retVal;
                    --posn;
                } else {

                    break;

                }

            }

        } else {

            retVal = countLeadingWhitespace(theString, posn);

        }

        return retVal;

    }
	
    /**
     * find the next occurrence of ch starting at fromIndex.
     *
     * @param builder     the StringBuilder object to search in.
     * @param ch          the character to look for.
     * @param fromIndex   the starting index of the search.
     *
     * @return the index of the searched character in builder,
     *         -1 otherwise.
     */
    private static int indexOfChar(StringBuilder builder, char ch,
                                   int fromIndex) {

        // fromIndex must not be negative; an index at or past the end returns -1 before any
        // charAt.
        if (fromIndex >= builder.length()) {
            return -1;
        }

        boolean done = false;
        char c;
        for (int idx = fromIndex; !done; idx++) {
            c = builder.charAt(idx);
            if (c == ch) {
                return idx;
            }
            if (idx + 1 >= builder.length()) {
                done = true;
            }
        }

        return -1;

    }
	
    /**
     * doubles every single quote in the string.
     *
     * @param theString the string to examine.
     * @return the same string with quotes escaped.
     */
    public static String escapeSingleQuotes(String theString) {
        if (theString == null) {
            return null;
        }
        final String quotes = "'";
        int     posn = theString.indexOf(quotes, 0);
        if (posn == -1) {
            return theString;
        }

        StringBuilder result = new StringBuilder(theString);
        while (posn != -1) {
            // The quote is doubled in place, and the +2 step moves past both copies so the new
            // quote is not found again. For example, "a'b" becomes "a''b".
            result.insert(posn, '\'');
            posn += 2;

            if (posn < result.length()) {
                posn = indexOfChar(result, '\'', posn);
            }
            else {
                posn = -1;
            }
        }

        return result.toString();

    }
	
    /**
     * Replaces each doubled occurrence of the given char with a single one.
     *
     * @param theString the string to examine.
     * @param theChar   the char whose doubles are collapsed.
     *
     * @return the collapsed string, <code>null</code> for a <code>null</code> input.
     */
    public static String collapseDoubled(String theString, char theChar) {

        if (theString == null) {
            return null;
        }

        StringBuilder retVal    = new StringBuilder();
        char        checkChar = 0;
        int         len       = theString.length();

        for (int idx = 0; idx < len; idx++) {

            checkChar = theString.charAt(idx);
            retVal.append(checkChar);

            // Each pair collapses to one char; a run of three becomes two, so "'''" gives "''".
            if ((checkChar == theChar) && ((idx + 1) < len)) {
                if (theString.charAt(idx + 1) == theChar) {
                    ++idx;
                }
            }

        }

        return retVal.toString();

    }
	
    /**
     * When reflection is active, the backing array itself is returned. It must not be changed, it
     * may be longer than the string, and the text starts at getOffsetUnsafe(). Otherwise a copy
     * starting at 0 is returned.
     */
    public static char[] getCharsUnsafe(String s) {
        if (valueField != null) {
            try {
                return (char[])valueField.get(s);
            } catch (Exception unused) {
                //Ignore
            }
        }
        return s.toCharArray();
    }
	
    public static int getOffsetUnsafe(String s) {
        if (offsetField != null) {
            try {
                return offsetField.getInt(s);
            } catch (Exception unused) {
                //Ignore
            }
        }
        // 0 matches the copy made by toCharArray() in getCharsUnsafe().
        return 0;
    }

    /** Decimal digit characters. */
    public static final char[] DIGITS =
    { '0' , '1' , '2' , '3' , '4' , '5' , '6' , '7' , '8' , '9' };

    /**
     * Entries are 10^0 through 10^9, indexed by digitCount - 1, so digitCount runs from 1 to 10.
     */
    public static final int[]  POWERS_OF_TEN =
    { 1, 10 , 100 , 1000 , 10000 , 100000 , 1000000 , 10000000 , 100000000 , 1000000000 };

    /**
     * Writes two characters representing the supplied
     * (positive, below 100) value, at a given position in the buffer.
     *
     * @param byteBuffer where the chars will be written
     * @param pos        where the characters will be written
     * @param val        the value to write (positive)
     * @return the new value of "pos"
     */
    public static int writeTwoDigits(char[] byteBuffer, int pos, int val) {

        // val must be in 0..99, since a quotient of 10 or more would index past DIGITS.
        int q;

        if (val >= 10) {
            q   = val / 10;
            val = val % 10;
        } else {
            q = 0;
        }

        byteBuffer[pos++] = DIGITS[q];
        byteBuffer[pos++] = DIGITS[val];

        return pos;

    }

    /**
     * Writes the supplied (positive) value as exactly digitCount
     * decimal digits, padded with leading zeros, at a given position.
     *
     * @param byteBuffer where the chars will be written
     * @param pos        where the characters will be written
     * @param val        the value to write (positive)
     * @param digitCount the number of digits to write
     *
     * @return the new value of "pos"
     */
    public static int writeDigits(char[] byteBuffer, int pos, int val, int digitCount) {
        int q;
        while (digitCount>0) {
            // Writes leading zeros, so val 7 with digitCount 3 writes "007". val must stay below
            // 10^digitCount.
            int pow = POWERS_OF_TEN[digitCount-1];
            if (val >= pow) {
                q   = val / pow;
                val = val % pow;
            } else {
                q = 0;
            }
            byteBuffer[pos++] = (char)('0' + q);
            digitCount--;
        }

        return pos;

    }

    /**
     * Determines if a given char sequence sets an intent to be "true", that
     * is one of (true|yes|on) in either upper- or lower- case, or one of the
     * single chars (t|y|1|T|Y).
     * If a char sequence sets an intent to be true, the method returns true,
     * otherwise it returns false.
     *
     * @param val    the char sequence containing the symbol to be examined.
     * @return <code>true</code> if val represents a <code>true</code> value.
     */
    public static final boolean isTrue(final CharSequence val) {

        if ((val == null) || (val.length() == 0)) {

            return false;

        } else if (val.length() == 1) {

            final char ch = val.charAt(0);
            // Multi-char words such as "on" are not accepted at length 1. A value matching neither
            // isTrue nor isFalse, like "maybe", is false for both.
            return (ch == 't') || (ch == 'y') || (ch == '1') || (ch == 'T') || (ch == 'Y');

        } else {

            String str = val.toString().toLowerCase();
            return (str.equals("true")) || (str.equals("yes")) || (str.equals("on"));

        }

    }

    /**
     * Determines if a given char sequence sets an intent to be "false", that
     * is one of (false|no|off) in either upper- or lower- case, or one of the
     * single chars (f|n|0|F|N).
     * If a char sequence sets an intent to be false, the method returns true,
     * otherwise it returns false.
     *
     * @param val    the char sequence containing the symbol to be examined.
     * @return <code>true</code> if val represents a <code>false</code> value.
     */
    public static final boolean isFalse(final CharSequence val) {

        if ((val == null) || (val.length() == 0)) {

            return false;

        } else if (val.length() == 1) {

            final char ch = val.charAt(0);
            return (ch == 'f') || (ch == 'n') || (ch == '0') || (ch == 'F') || (ch == 'N');

        } else {

            String str = val.toString().toLowerCase();
            return (str.equals("false")) || (str.equals("no")) || (str.equals("off"));

        }

    }

    /**
     * Returns <code>null</code> if the string is <code>null</code>, blank or only contains whitespace,
     * returns the original string otherwise.
     *
     * @param inp the string to verify.
     * @return <code>null</code> or the original string if not blank.
     */
    public static String nullIfBlank(String inp) {
        String res;
        if (inp == null || inp.isEmpty()) {
            res = null;
        } else if (inp.trim().isEmpty()) {
            res = null;
        } else {
            res = inp;
        }
        return res;
    }

    /**
     * Returns an empty string if the given string is {@code null}.
     * Returns the original string otherwise.
     *
     * @param inp the string to verify.
     * @return an empty string or the original string.
     */
    public static String nullToEmpty(String inp) {
        String res;
        if (inp == null) {
            res = "";
        } else {
            res = inp;
        }
        return res;
    }

    /**
     * Quotes text for SQL: mode 2 as an identifier in double quotes, mode 1 as a string literal in
     * single quotes, doubling the quote inside; other modes leave it as it is.
     */
    public static String escape(String text, int mode) {
        if (text == null) {
            return null;
        }
        if (mode == 2) {
            return '"' + text.replace("\"", "\"\"") + '"';
        }
        if (mode == 1) {
            return '\'' + text.replace("'", "''") + '\'';
        }
        return text;
    }

    /** Same as isTrue. */
    public static boolean toBoolean(String val) {
        return val != null && isTrue(val);
    }

    /** Same as isTrue. */
    public static boolean isTrueString(String val) {
        return val != null && isTrue(val);
    }
}
