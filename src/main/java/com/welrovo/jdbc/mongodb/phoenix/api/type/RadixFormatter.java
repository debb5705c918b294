package com.welrovo.jdbc.mongodb.phoenix.api.type;

/**
 * Formats integers in a radix, left-padded with zeros.
 */
public final class RadixFormatter {

    private RadixFormatter() {
    }

    /**
     * The unsigned digits of value in the radix, padded with leading zeros to width characters
     * (for example format(1, 16, 8) gives "00000001"). Longer results are not cut.
     */
    public static String format(int value, int radix, int width) {
        // The mask reads value as unsigned, e.g. format(-1, 16, 8) gives "FFFFFFFF"; letters are
        // uppercase.
        String digits = Long.toString(value & 0xFFFFFFFFL, radix).toUpperCase();
        if (digits.length() >= width)
            return digits;
        StringBuilder sb = new StringBuilder(width);
        for (int i = digits.length(); i < width; i++)
            sb.append('0');
        return sb.append(digits).toString();
    }
}
