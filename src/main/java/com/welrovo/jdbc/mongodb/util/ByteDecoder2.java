package com.welrovo.jdbc.mongodb.util;

/**
 * Single-byte decoder used by {@link AsciiConverter}: each byte widens to the char of the same
 * value, as AsciiConverter.decode does.
 */
public class ByteDecoder2 extends Decoder {
	@Override
	public int decode(byte[] bytes, int byteOff, int numBytes, char[] chars, int charOff, int numChars,
			boolean isEOF) {
		// One byte gives one char, so the smaller limit bounds the call and nothing is held
		// between calls.
		int n = Math.min(numBytes, numChars);
		for (int i = 0; i < n; i++) {
			// The mask maps bytes 0x80 to 0xFF to chars 128 to 255 instead of sign-extending them.
			chars[charOff + i] = (char) (bytes[byteOff + i] & 0xFF);
		}
		charCount = n;
		byteCount = n;
		return n;
	}

	@Override
	public void reset() {
	}
}
