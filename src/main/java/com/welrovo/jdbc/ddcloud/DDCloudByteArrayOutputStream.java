/*
 * Exposes the internal array, whose length may exceed the written count, without copying.
 */
package com.welrovo.jdbc.ddcloud;

import java.io.ByteArrayOutputStream;

public class DDCloudByteArrayOutputStream extends ByteArrayOutputStream {

    DDCloudByteArrayOutputStream(int capacity) {
        super(capacity);
    }

    byte[] getBuffer() {
        return super.buf;
    }
}
