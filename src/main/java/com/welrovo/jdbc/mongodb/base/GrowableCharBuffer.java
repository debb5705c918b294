/*
 * Collects chars in a growable array, fed by append or by readFrom reading a BufferedReader to its
 * end; length marks how many leading chars hold data.
 */
package com.welrovo.jdbc.mongodb.base;

import java.io.BufferedReader;
import java.io.IOException;

final class GrowableCharBuffer {

	private static String footprint = "$Revision$";

	/**
	 * It is not final, so changing it alters buffers created afterwards here and in
	 * GrowableByteBuffer.
	 */
	static int defaultCapacity = 65536;
	int capacity;
	int length;
	char[] chars;

	GrowableCharBuffer() {
		this( defaultCapacity );
	}

	GrowableCharBuffer(int capacity) {
        if (capacity <= 0) {
            capacity = defaultCapacity;
        }
        this.chars = new char[capacity];
		this.capacity = capacity;
		this.length = 0;
	}

	void clear() {
		this.length = 0;
	}

	void close() { this.chars = null; }

	char[] getChars() {
		return this.chars; 
	}

	int getLength() {
		return this.length;
	}

	/**
	 * Only moves the end marker, with no range check or resize; callers must keep it between 0 and
	 * capacity.
	 */
	void setLength(int newLength) {
		this.length = newLength;
	}

	GrowableCharBuffer append(char[] buf, int offset, int len) {
		if (buf == null) return this;
        if (len == 0) return this;

		if (capacity < (length + len)) {
			this.grow(len);
		}

		System.arraycopy(buf, offset, this.chars, this.length, len);
		this.length += len;
        return this;
	}

	GrowableCharBuffer readFrom(BufferedReader in) throws IOException {

		while (true) {
			if ((capacity - this.length) == 0)
				this.grow(65536);
			int numRead = in.read(chars, this.length, (this.capacity -this.length));
			// a negative count marks the end of the stream
			if (numRead <= 0) break; else { this.length += numRead; }
		}
        return this;
	}
	
	/**
	 * Copies the first length chars into an array of length + size, e.g. 65536 + 65536 = 131072
	 * when readFrom fills a default buffer.
	 */
	private void grow(int size) {
		int newCapacity = length + size;
		char[] tmp = new char[newCapacity];
		System.arraycopy(chars, 0, tmp, 0, this.length);
		chars = tmp;
		capacity = newCapacity;
	}

}
