package com.welrovo.jdbc.autorest.phoenix.api.type;

/**
 * Conversions of values between their text and binary forms.
 */
public final class TypeConversions {
	private TypeConversions() {
	}

	/** The bytes written in hexadecimal text (two digits a byte); empty text gives no bytes. */
	public static byte[] parseBytes(String hex) {
		// For example, "0aff" gives {10, -1}. A digit that is not hexadecimal throws
		// NumberFormatException.
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("Odd number of hexadecimal digits: " + hex);
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Casting to byte wraps values above 127 to negative ones.
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
