package com.welrovo.jdbc.mongodb.phoenix.sql.rowio;

import java.util.Arrays;

import org.hsqldb.rowio.RowInputBinary;

/**
 * Reads values RowWriter wrote, in the engine's binary row format.
 */
public class RowReader extends RowInputBinary {

    public RowReader(byte[] data, int offset, int length) {
        // The array is copied only when the slice is not the whole array. A whole array is read in
        // place, so later writes to it would show through.
        super(offset == 0 && length == data.length ? data : Arrays.copyOfRange(data, offset, offset + length));
    }

    /** a byte array after its length */
    public byte[] readBytes() throws java.io.IOException {
        return readByteArray();
    }
}
