package com.welrovo.jdbc.mongodb.phoenix.sql.types;

import com.welrovo.jdbc.mongodb.phoenix.api.type.BinaryData;

/**
 * A binary or bit string value, held as the engine's binary data.
 */
public class BinaryBytes extends BinaryData {

    /** single bit 0 and 1, the values of a BIT(1) column */
    public static final BinaryBytes ZERO = new BinaryBytes(new byte[] {0}, 1L);
    /**
     * 0x80 sets the high bit. The single bit of a one-bit string sits at the top of the byte, so a
     * bit 1 is 0x80, not 1.
     */
    public static final BinaryBytes UNITY = new BinaryBytes(new byte[] {(byte) 0x80}, 1L);
    /** one byte 0 and 1, the binary forms of false and true */
    public static final BinaryBytes FALSE_VALUE = new BinaryBytes(new byte[] {0}, false);
    public static final BinaryBytes TRUE_VALUE = new BinaryBytes(new byte[] {1}, false);

    public BinaryBytes(byte[] data, boolean clone) {
        super(data, clone);
    }

    public BinaryBytes(byte[] data, long bitLength) {
        super(data, bitLength);
    }
}
