package com.welrovo.jdbc.mongodb.util;

import java.util.Base64;

/**
 * Base64 (RFC 4648, standard alphabet, padded) between bytes and chars, as used in SCRAM
 * messages, proxy authorization headers and password digests.
 */
public final class Base64Codec {
	private Base64Codec() {
	}

	/**
	 * Base64 output is ASCII only, so each output byte widens to the char of the same value.
	 */
	public static char[] encode(byte[] data) {
		byte[] enc = Base64.getEncoder().encode(data);
		char[] out = new char[enc.length];
		for (int i = 0; i < enc.length; i++) {
			out[i] = (char) enc[i];
		}
		return out;
	}

	/**
	 * Decodes Base64 text; line breaks and other whitespace are skipped. Malformed text throws
	 * IllegalArgumentException.
	 */
	public static byte[] decode(char[] text) {
		// Sized for the worst case of no whitespace, so the copy below happens only when some was
		// skipped.
		byte[] in = new byte[text.length];
		int n = 0;
		for (char c : text) {
			if (!Character.isWhitespace(c)) {
				in[n++] = (byte) c;
			}
		}
		// The decoder sees only the non-whitespace chars, each narrowed to its low byte.
		return Base64.getDecoder().decode(n == in.length ? in : java.util.Arrays.copyOf(in, n));
	}
}
