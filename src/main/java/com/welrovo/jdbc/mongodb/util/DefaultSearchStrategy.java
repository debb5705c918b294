/*
 * Finds a byte or char pattern in an array by trying each start index in turn and comparing
 * element by element, with the same logic for both element types and no state kept between calls.
 */
package com.welrovo.jdbc.mongodb.util;

/**
 * Finds the first occurrence of a pattern at or after a start index by direct comparison.
 */
public class DefaultSearchStrategy implements UtilSearchStrategy {
	private static String footprint = "$Revision$";

	@Override
	public int indexOfBytes(byte[] source, byte[] pattern, int from) throws BufferException {
		// An empty pattern matches at from itself, with a negative from counted as 0, and a from
		// past the end gives -1.
		if (pattern.length == 0) {
			return from <= source.length ? Math.max(from, 0) : -1;
		}
		// The last start tried leaves room for the whole pattern, so a pattern longer than the
		// source gives -1 at once; source abcab, pattern ab, from 1 gives 3.
		outer: for (int i = Math.max(from, 0); i <= source.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (source[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	@Override
	public int indexOfChars(char[] source, char[] pattern, int from) throws BufferException {
		if (pattern.length == 0) {
			return from <= source.length ? Math.max(from, 0) : -1;
		}
		outer: for (int i = Math.max(from, 0); i <= source.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (source[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
