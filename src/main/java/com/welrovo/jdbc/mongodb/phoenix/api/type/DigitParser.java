/*
 * Parses a decimal int or long from a slice of a char array: an optional leading sign, then digits
 * up to the first non-digit or the slice end; parseLong mirrors parseInt.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.type;

public class DigitParser {

    /**
     * Decodes a signed decimal int from a char array range, stopping at the first non-digit.
     */
    public static int parseInt(char[] chars, int beginIndex, int length) {
        int value = 0;

        int eos = beginIndex + length;
        boolean negative = false;
        if (beginIndex < eos) {
            if (chars[beginIndex] == '-') {
                negative = true;
                beginIndex++;
            } else if (chars[beginIndex] == '+') {
                beginIndex++;
            }
        }

        // An empty slice, a lone sign or a leading non-digit yields 0.
        for (int idx = beginIndex; idx < eos;) {
            char ch = chars[idx++];
            if (ch < '0' || ch > '9') {
                break;
            }
            // Negatives are built by subtracting digits, so "-12" goes -1 then -12, and the
            // minimum value parses without overflow; larger magnitudes wrap silently.
            value = value * 10 + (negative ? ('0' - ch) : (ch - '0'));
        }

        return value;
    }
 
    public static long parseLong(char[] chars, int beginIndex, int length) {
        long value = 0;
 
        int eos = beginIndex + length;
        boolean negative = false;
        if (beginIndex < eos) {
            if (chars[beginIndex] == '-') {
                negative = true;
                beginIndex++;
            } else if (chars[beginIndex] == '+') {
                beginIndex++;
            }
        }
 
        for (int idx = beginIndex; idx < eos;) {
            char ch = chars[idx++];
            if (ch < '0' || ch > '9') {
                break;
            }
            value = value * 10 + (negative ? ('0' - ch) : (ch - '0'));
        }
 
        return value;
    }
}
