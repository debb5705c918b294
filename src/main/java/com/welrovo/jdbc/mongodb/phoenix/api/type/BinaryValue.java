package com.welrovo.jdbc.mongodb.phoenix.api.type;

/**
 * A binary value exposed as bytes and a length
 *
 */
public interface BinaryValue {
    boolean isNull();

    byte[] getBytes();

    /**
     * HexEncoder.binaryToHex narrows this to int.
     */
    long length();
}
