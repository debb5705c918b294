/*
 * Finds a pattern in a byte or char array, starting at index from, and returns an int index. The
 * search overloads pick the named method by array type.
 */
package com.welrovo.jdbc.mongodb.util;

public abstract interface UtilSearchStrategy {
	public static final String SEARCH_REVISION = "$Revision$";

	public abstract int indexOfBytes(byte[] source,
			byte[] pattern, int from) throws BufferException;

	public abstract int indexOfChars(char[] source,
			char[] pattern, int from) throws BufferException;

	/** Same as indexOfBytes. */
	public default int search(byte[] source, byte[] pattern, int from) throws BufferException {
		return indexOfBytes(source, pattern, from);
	}

	/** Same as indexOfChars. */
	public default int search(char[] source, char[] pattern, int from) throws BufferException {
		return indexOfChars(source, pattern, from);
	}
}
