package com.welrovo.jdbc.mongodb.phoenix.api.type;

/**
 * Binary or bit value of a column, created by ValueFactory.
 */
public class DbBinary extends BinaryData {

    public DbBinary(byte[] data) {
        // Byte-string form; bit strings go through the constructor taking bitLength.
        super(data, false);
    }

    /** A bit string of bitLength bits. */
    public DbBinary(byte[] data, long bitLength) {
        super(data, bitLength);
    }
}
