package com.welrovo.jdbc.mongodb.util;

import java.util.Arrays;

/**
 * Byte array helpers for the converters.
 */
final class ByteArrays {
	private ByteArrays() {
	}

	/** A new array holding the first length bytes of source, zero-padded if source is shorter. */
	static byte[] copyOf(byte[] source, int length) {
		// A shorter length truncates the copy, and a negative length throws
		// NegativeArraySizeException.
		return Arrays.copyOf(source, length);
	}
}
