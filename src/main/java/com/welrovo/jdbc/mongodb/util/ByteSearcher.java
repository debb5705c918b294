package com.welrovo.jdbc.mongodb.util;

/**
 * Finds a byte pattern within a range of a byte array.
 */
public class ByteSearcher extends DefaultSearchStrategy {
	/**
	 * First index in [from, to) where the pattern starts and ends within the range, or -1.
	 */
	public int indexOf(byte[] source, byte[] pattern, int from, int to) throws BufferException {
		int end = Math.min(to, source.length);
		// The search runs to the end of source. A first match that overruns the range means every
		// later match does too.
		int pos = indexOfBytes(source, pattern, from);
		return (pos >= 0 && pos + pattern.length <= end) ? pos : -1;
	}
}
