package com.welrovo.jdbc.mongodb.phoenix.api.type;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

/**
 * Collection of number-related utility methods.
 *
 */
public class NumberUtils {
    /**
     * Read once from the default locale at class load and fixed afterwards.
     */
    private static final char DECIMAL_SEPARATOR;

    private static final char GROUPING_SEPARATOR;

    static {
        // getNumberInstance is not required to return a DecimalFormat, so the symbols may be
        // missing; zero then means not found.
        NumberFormat format = DecimalFormat.getNumberInstance();

        char decimal = 0;
        char grouping = 0;

        DecimalFormatSymbols syms = null;

        if (format instanceof DecimalFormat) {
            syms = ((DecimalFormat) format).getDecimalFormatSymbols();
        }

        if (syms != null) {
            decimal = syms.getDecimalSeparator();
            grouping = syms.getGroupingSeparator();
        }

        // Both separators fall back to '.' when the locale gives none.
        if (decimal == 0) {
            decimal = '.';
        }

        if (grouping == 0) {
            grouping = '.';
        }

        DECIMAL_SEPARATOR = decimal;
        GROUPING_SEPARATOR = grouping;
    }

    public static char getDecimalSeparator() {
        return DECIMAL_SEPARATOR;
    }

    public static char getGroupingSeparator() {
        return GROUPING_SEPARATOR;
    }

    /**
     * Render a scaled numerical value.
     *
     * @param scaledValue     the value  precise number
     * @param scale           the scale
     * @param decimalSep      the char representing the decimal separator
     * @param stripTrailZeros if true, strip any trailing zeros and the decimal separator if we have
     *                        an integral value
     * @return the scaled value as a String
     */
    public static String formatScaled(CharSequence scaledValue, int scale, char decimalSep,
                                      boolean stripTrailZeros) {
        // For an empty input this returns "" when scale is 0, otherwise "0". For example, "12345"
        // with scale 2 gives "123.45", or "123,45" with ',' as separator.
        String s = null;
        int length = scaledValue.length();
        if (length == 0) {
            return (scale == 0 ? scaledValue.toString() : "0");
        }

        if (scale == 0) {
            s = scaledValue.toString();
        } else {
            // A negative scale moves the point right, so "12" with scale -2 gives "1200".
            s = new BigDecimal(scaledValue.toString()).movePointLeft(scale).toPlainString();
        }

        // BigDecimal always prints '.', so the locale separator is swapped in afterwards.
        if (decimalSep != '.') {
            s = s.replace('.', decimalSep);
        }

        if (stripTrailZeros) {
            // Trailing zeros are trimmed only when a separator exists. "123.00" becomes "123.",
            // then "123", but "1200" with scale 0 keeps its zeros.
            int dpIdx = s.indexOf(decimalSep);

            while (dpIdx > 0 && s.charAt(s.length() - 1) == '0') { // can't remove left of the decimal-pt
                s = s.substring(0, s.length() - 1);
            }

            if (s.length() > 0 && s.charAt(s.length() - 1) == decimalSep) {
                s = s.substring(0, s.length() - 1);
            }
        }

        return s;
    }

    /**
     * Convert the given number to its <em>ordinal</em> representation, consisting of the number and
     * suffix (e.g. "21st"), or in textual notation.
     *
     * @param value the integer value to convert
     * @param text  whether to return the text representation ("1st" vs "first") for values 0 to 10
     * @return the ordinal representation
     */
    public static String ordinal(int value, boolean text) {
        // Words are used only for 0 to 10; any other value falls through to the numeric suffix
        // form.
        if (text) {
            switch (value) {
                case 0:
                    return "zeroth";
                case 1:
                    return "first";
                case 2:
                    return "second";
                case 3:
                    return "third";
                case 4:
                    return "fourth";
                case 5:
                    return "fifth";
                case 6:
                    return "sixth";
                case 7:
                    return "seventh";
                case 8:
                    return "eighth";
                case 9:
                    return "nineth";
                case 10:
                    return "tenth";
                default:
                    // default to using value-based representation (see below)
                    break;
            }
        }

        switch (value) {
            case 11:
                return "11th";
            case 12:
                return "12th";
            case 13:
                return "13th";
            default:
                // 111, 112, 113 and so on take "th" as well
                if (value % 100 >= 11 && value % 100 <= 13) {
                    return Integer.toString(value) + "th";
                }
                switch (value % 10) {
                    case 1:
                        return Integer.toString(value) + "st";
                    case 2:
                        return Integer.toString(value) + "nd";
                    case 3:
                        return Integer.toString(value) + "rd";
                    default:
                        return Integer.toString(value) + "th";
                }
        }
    }

    /**
     * Parse a decimal integer value.
     *
     * @param intString the input string, or null
     * @return the parsed value, or zero if the given string is null
     * @see #parseInt(int, CharSequence)
     * @see #parseIntRange(int, CharSequence, int, int)
     */
    public static final int parseDecimalInt(CharSequence intString) {
        if (intString == null) {
            return 0;
        }

        // Leading blanks, an optional sign and trailing non-digits are handled as in
        // parseIntRange.
        return parseIntRange(10, intString, 0, intString.length());
    }

    /**
     * Parse an integer value for the given radix.
     *
     * @param radix     the base to use
     * @param intString the input string, or null
     * @return the parsed value, or zero if the given string is null
     * @see #parseDecimalInt(CharSequence)
     * @see #parseIntRange(int, CharSequence, int, int)
     */
    public static final int parseInt(int radix, CharSequence intString) {
        if (intString == null) {
            return 0;
        }

        return parseIntRange(radix, intString, 0, intString.length());
    }

    /**
     * Parse an int value starting from the given position.
     *
     * @param str  the character sequence to parse
     * @param from the position to start from
     * @return the parsed value, or zero if the given input is null
     */
    public static final int parseIntFrom(CharSequence str, int from) {
        if (str == null) {
            return 0;
        }

        // Reads from the given position to the end of the sequence.
        return parseIntRange(10, str, from, str.length() - from);
    }

    /**
     * Parse an int value for the given radix and given input range.
     *
     * @param radix the radix
     * @param str   the character sequence to parse
     * @param from  the position to start from
     * @param numCh the number of characters to read from the given position
     * @return the parsed value, or zero if the given input is null
     */
    public static final int parseIntRange(int radix, CharSequence str, int from, int numCh) {
        // Skips spaces and tabs, takes one optional sign, then reads digits until the first char
        // that is not a valid digit for the radix. The rest is ignored, and no digits gives 0. For
        // example, "  -42abc" in radix 10 gives -42.
        if (str == null) {
            return 0;
        }

        final char plus = '+';
        final char minus = '-';

        boolean neg = false;

        // A negative numCh means read to the end, and a range past the end is clamped to the
        // sequence length.
        final int total = (numCh < 0 ? str.length() : from + numCh);
        int len = (total > str.length() ? str.length() : total);

        int num = 0;

        int i = from;

        while (i < len && (str.charAt(i) == ' ' || str.charAt(i) == '\t')) {
            i++;
        }

        if (i < len) {
            char ch = str.charAt(i);
            if (ch == plus || ch == minus) {
                neg = (ch == minus);
                i++;
            }
        }

        while (i < len) {
            int x = digitValue(str.charAt(i++));
            // digitValue never exceeds 35, so any radix above 36 accepts the same digits as 36.
            if (x < 0 || x >= radix) {
                break;
            }

            num = num * radix + x;
        }

        return neg ? -num : num;
    }

    /**
     * Parse an long value for the given radix.
     *
     * @param radix the radix
     * @param str   the character sequence to parse
     * @return the parsed value, or zero if the given input is null
     */
    public static final long parseLong(int radix, CharSequence str) {
        // Same rules as parseIntRange over the whole sequence, with long arithmetic; for example,
        // "ff" in radix 16 gives 255.
        if (str == null) {
            return 0L;
        }

        final char plus = '+';
        final char minus = '-';

        boolean neg = false;

        int i = 0;
        int len = str.length();
        long num = 0;

        while (i < len && (str.charAt(i) == ' ' || str.charAt(i) == '\t')) {
            i++;
        }

        if (i < len) {
            char ch = str.charAt(i);
            if (ch == plus || ch == minus) {
                neg = (ch == minus);
                i++;
            }
        }

        while (i < len) {
            int x = digitValue(str.charAt(i++));
            if (x < 0 || x >= radix) {
                break;
            }

            num = num * radix + x;
        }

        return neg ? -num : num;
    }

    /**
     * A precomputed collection of zero character sequences for left padding. The element at index
     * n holds n zero characters, except index 0 which holds a single zero.
     */
    public static String[] ZERO_PADDINGS = {
            "0",
            "0",
            "00",
            "000",
            "0000",
            "00000",
            "000000",
            "0000000",
            "00000000"};

    /**
     * Create a <em>0</em>-padded string version of the given int value with respect to the given
     * radix and the minimum number of digits.
     *
     * @param value          the input value
     * @param radix          the numbering base to use, negative for upper case digits
     * @param minNumIntegral the minimum number of digits
     * @return the padded string, for example {@code 17} in radix 10 is rendered as {@code 017} for a
     * minimum length of 3 and {@code 0001 0001} in radix 2 for a minimum length of 8
     */

    public static String toPaddedString(int value, int radix, int minNumIntegral) {
        // Zero never enters the digit loop, so it is served from the table. A minimum of 0 or 1
        // gives "0".
        if (value == 0 && minNumIntegral < ZERO_PADDINGS.length) {
            return ZERO_PADDINGS[minNumIntegral];
        }

        // 33 chars fit 32 binary digits plus a sign.
        int pos = 33;

        char[] buff = new char[pos];

        boolean neg = value < 0;

        value = (neg ? -value : value);

        String digits = "0123456789abcdefghijklmnopqrstuvwxyz";

        if (radix < 0) {
            radix = -radix;
            digits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        }

        // Digits are produced least significant first, filling the buffer from the right.
        while (value > 0) {
            int mod = value % radix;

            // For a non-negative value this equals value / radix.
            value = (value - mod) / radix;

            buff[--pos] = digits.charAt(mod);
        }

        // The padding counts digits only, so the sign goes in front of it: -5 with minimum 3 gives
        // "-005", and 255 in radix -16 with minimum 4 gives "00FF".
        while (buff.length - pos < minNumIntegral) {
            buff[--pos] = '0';
        }

        if (neg) {
            buff[--pos] = '-';
        }

        return new String(buff, pos, buff.length - pos);
    }

    /**
     * Compute the Hexadecimal digit value for the given character in a precision of nibbles (4 bits).
     *
     * @param ch the input character, for example 'F'
     * @return the decimal digit value, if found, or {@code -1} if the input value is out of the
     * defined range, for example 15 for input 'F'
     */
    public static final int hexDigitValue(char ch) {
        // digitValue accepts letters up to 'z', so anything above 15 is rejected; 'G' maps to 16
        // and returns -1, while 'f' gives 15.
        int val = digitValue(ch);

        return (val > 0xF ? -1 : val);
    }

    /**
     * Compute the digit value for the given character, up to the maximum radix of 36.
     * No radix parameter is used; callers compare the result with their radix.
     *
     * @param ch the input character
     * @return the digit value, or {@code -1} if the given character is neither an ASCII digit
     * nor an ASCII letter
     */
    public static final int digitValue(char ch) {
        // Letters are case-insensitive, so 'a' and 'A' are both 10.
        if (ch >= '0' && ch <= '9') {
            return ch - '0';
        } else if (ch >= 'A' && ch <= 'Z') {
            return (ch - 'A') + 10;
        } else if (ch >= 'a' && ch <= 'z') {
            return (ch - 'a') + 10;
        }

        return -1;
    }

    /**
     * Convert the given byte value to a string representing the hexadecimal value. The resulting
     * string uses exactly two hexadecimal digits from the upper case alphabet and has no prefix
     * "0x".
     *
     * @param value the input value (byte has exactly two digits in Hexadecimal base)
     * @return a string with exactly 2 characters
     */
    public static final String toHex(byte value) {
        // The shift sign-extends a negative byte, but the mask keeps only the nibble, so (byte)
        // 0xAB, which is -85, gives "AB".
        return new String(new char[]{
                "0123456789ABCDEF".charAt((value >> 4) & 0xF),
                "0123456789ABCDEF".charAt(value & 0xF)});
    }
}
