package com.welrovo.jdbc.mongodb.phoenix.api.type;

/**
 * Creates the values that type converters hand back for a column.
 */
public final class ValueFactory {

    private ValueFactory() {
    }

    public static DbBinary createBinary(byte[] bytes) {
        // Null stays null instead of becoming an empty binary.
        return bytes == null ? null : new DbBinary(bytes);
    }

    /** A one-bit value: byte 0 for false, 0x80 (the high bit set) for true. */
    public static DbBinary createBit(Boolean value) {
        if (value == null)
            return null;
        // The bit sits in the byte's high bit; bitLength 1 marks only that bit as used.
        return new DbBinary(new byte[] { value.booleanValue() ? (byte) 0x80 : 0 }, 1L);
    }

    public static Boolean createBoolean(Boolean value) {
        return value;
    }

    public static String createString(String value) {
        return value;
    }
}
