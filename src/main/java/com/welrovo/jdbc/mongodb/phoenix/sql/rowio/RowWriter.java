package com.welrovo.jdbc.mongodb.phoenix.sql.rowio;

import org.hsqldb.rowio.RowOutputBinary;

/**
 * Writes values in the engine's binary row format: big-endian ints, strings and byte arrays each
 * after their length. The buffer grows as needed; getBuffer() gives the one written to.
 */
public class RowWriter extends RowOutputBinary {

    public RowWriter(byte[] buffer) {
        super(buffer);
    }

    /** a byte array after its length */
    public void writeBytes(byte[] data) {
        writeByteArray(data);
    }
}
