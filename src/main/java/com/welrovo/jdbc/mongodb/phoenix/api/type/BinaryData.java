package com.welrovo.jdbc.mongodb.phoenix.api.type;

/**
 * A binary value held as the engine's binary data, seen through BinaryValue.
 */
public class BinaryData extends org.hsqldb.types.BinaryData implements BinaryValue {

    public BinaryData(byte[] data, boolean clone) {
        super(data, clone);
    }

    public BinaryData(byte[] data, long bitLength) {
        super(data, bitLength);
    }

    @Override
    public boolean isNull() {
        return getBytes() == null;
    }

    /**
     * Counts bytes, not bits; a null buffer gives 0, while an empty array is non-null with length
     * 0.
     */
    @Override
    public long length() {
        byte[] b = getBytes();
        return b == null ? 0 : b.length;
    }
}
