package com.welrovo.jdbc.mongodb.base;

/**
 * Cipher of the licence entries in the driver's configuration files (entry names and values are
 * stored encrypted). The key material of this cipher is not part of this source tree, so it
 * cannot encrypt or decrypt: every call returns null, which the licence and limit checks treat
 * as an entry that is not present. The licence checks therefore stay in force.
 */
public class AesCipher {
	private static String footprint = "$Revision$";

	/** The encrypted form of the text, or null when the cipher has no key. */
	public String encrypt(String text) {
		// Always null; callers read this as an entry that is not present.
		return null;
	}

	/** The plain form of the encrypted text, or null when the cipher has no key. */
	public String decrypt(String encrypted) {
		return null;
	}
}
