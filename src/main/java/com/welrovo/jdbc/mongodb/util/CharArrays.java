package com.welrovo.jdbc.mongodb.util;

/**
 * Shared empty char array (for empty secrets and buffers).
 */
public final class CharArrays {
	/**
	 * It has zero length, so one instance can serve every caller.
	 */
	public static final char[] EMPTY = new char[0];

	private CharArrays() {
	}
}
