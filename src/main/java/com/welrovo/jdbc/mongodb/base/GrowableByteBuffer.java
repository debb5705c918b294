/*
 * Collects bytes in a growable array, fed by append from caller arrays or by readFrom draining an
 * InputStream to its end; only bytes[0, length) hold data.
 */
package com.welrovo.jdbc.mongodb.base;

import java.io.IOException;
import java.io.InputStream;

final class GrowableByteBuffer {

	private static String footprint = "$Revision$";

	int capacity;
	int length;
	byte[] bytes;
	byte[] spare;

	GrowableByteBuffer() {
		this(GrowableCharBuffer.defaultCapacity);
	}

	/**
	 * A non-positive capacity falls back to the default held in GrowableCharBuffer, so the array
	 * starts non-empty.
	 */
	GrowableByteBuffer(int capacity) {
		if (capacity <= 0) capacity = GrowableCharBuffer.defaultCapacity;
		this.bytes = new byte[capacity];
		this.capacity = capacity;
		this.length = 0;
		this.spare = new byte[capacity];
	}

	void clear() {
		this.length = 0;
	}
	
	void close() { this.bytes = null; }

	byte[] getBytes() {
		return this.bytes; 
	}

	int getLength() {
		return this.length;
	}

	void setLength(int newLength) {
		this.length = newLength;
	}

	GrowableByteBuffer append(byte[] buf, int offset, int count) {
		if (buf == null) return this;
        if (count == 0) return this;

		// grow sizes the array exactly: length 10, capacity 16 and count 8 give a new array of 18.
		if (capacity < (this.length + count)) {
			this.grow(count);
		}

		System.arraycopy(buf, offset, bytes, length, count);
		this.length += count;
        return this;
	}

	GrowableByteBuffer readFrom(InputStream in) throws IOException {
        while (true) {
            // Growing when full keeps read from getting a zero length, whose 0 result would stop
            // the loop early.
            if ((this.capacity - this.length) == 0) {
				this.grow(65536);
			}
			int numRead = in.read(this.bytes, this.length, this.capacity - this.length);
			// a negative count marks the end of the stream
			if (numRead <= 0) break;
			this.length += numRead;
		}
        return this;
	}
	
	private void grow(int size) {
		int newCapacity = length + size;
		byte[] tmp = new byte[newCapacity];
		System.arraycopy(bytes, 0, tmp, 0, length );
		this.bytes = tmp;
		this.capacity = newCapacity;
	}

}
