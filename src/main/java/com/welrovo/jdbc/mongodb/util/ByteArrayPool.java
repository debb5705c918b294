package com.welrovo.jdbc.mongodb.util;

/**
 * Shared empty byte array, so code that needs "no data" allocates none.
 */
public final class ByteArrayPool {
	/**
	 * It has zero length, so one instance can serve every caller.
	 */
	public static final byte[] EMPTY = new byte[0];

	private ByteArrayPool() {
	}
}
