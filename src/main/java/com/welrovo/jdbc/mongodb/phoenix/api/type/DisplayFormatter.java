package com.welrovo.jdbc.mongodb.phoenix.api.type;

/**
 * Display forms of binary, bit and string values, abbreviated to a maximum length.
 */
public final class DisplayFormatter {

    private DisplayFormatter() {
    }

    /** Hexadecimal digits of the bytes, abbreviated to max characters; "null" for null. */
    public static String formatBinary(BinaryValue value, int max) {
        if (value == null || value.isNull())
            return "null";
        // max counts hex digits, two per byte, not bytes.
        return DisplayFormat.abbreviate(HexEncoder.bytesToHex(value.getBytes()), max);
    }

    /** "1" when the first bit or byte is set, "0" otherwise; "null" for null. */
    public static String formatBit(BinaryValue value) {
        if (value == null || value.isNull())
            return "null";
        byte[] b = value.getBytes();
        // An empty value shows 0; only the first byte is tested, so createBit's 0x80 shows 1.
        return (b.length > 0 && b[0] != 0) ? "1" : "0";
    }

    public static String formatString(String value, int max) {
        return value == null ? "null" : DisplayFormat.abbreviate(value, max);
    }
}
