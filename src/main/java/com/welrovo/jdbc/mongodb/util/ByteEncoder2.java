package com.welrovo.jdbc.mongodb.util;

/**
 * Single-byte encoder used by {@link AsciiConverter}: each char narrows to its low byte, as
 * AsciiConverter.encode does.
 */
public class ByteEncoder2 extends Encoder {
	@Override
	public int encode(char[] chars, int charOff, int numChars, byte[] bytes, int byteOff, int numBytes,
			boolean isEOF) {
		// One char gives one byte, so the smaller limit bounds the call. Chars above 255 lose
		// their high byte.
		int n = Math.min(numBytes, numChars);
		for (int i = 0; i < n; i++) {
			bytes[byteOff + i] = (byte) chars[charOff + i];
		}
		charCount = n;
		byteCount = n;
		return n;
	}

	@Override
	public void reset() {
	}
}
