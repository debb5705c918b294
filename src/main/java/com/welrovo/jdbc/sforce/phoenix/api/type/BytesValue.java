/*
 * Holds a byte array as given, without copying it, and compares and hashes by content, so equal
 * bytes make equal values and equal map keys.
 */
package com.welrovo.jdbc.sforce.phoenix.api.type;

import java.util.Arrays;

/** A binary value. */
public final class BytesValue {
    private final byte[] bytes;

    public BytesValue(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BytesValue && Arrays.equals(bytes, ((BytesValue) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
