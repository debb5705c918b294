/*
 * Converts bytes to Base64 text and back; the MIME decoder used for reading skips line breaks and
 * other characters outside the Base64 alphabet.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.type;

import java.util.Base64;

public final class BinaryUtil {
	private BinaryUtil() {
	}

	public static String toBase64(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	public static byte[] fromBase64(String text) {
		return Base64.getMimeDecoder().decode(text);
	}
}
