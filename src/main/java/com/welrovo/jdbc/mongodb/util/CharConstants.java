package com.welrovo.jdbc.mongodb.util;

/**
 * Shared empty char array, so code that needs "no data" allocates none.
 */
public final class CharConstants {
	/**
	 * It has zero length, so one instance can serve every caller.
	 */
	public static final char[] EMPTY = new char[0];

	private CharConstants() {
	}
}
