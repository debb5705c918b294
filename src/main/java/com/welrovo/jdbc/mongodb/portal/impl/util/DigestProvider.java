/*
 * Hands out MessageDigest objects, either for one fixed algorithm or for the first available one
 * in a preference list. Each call asks MessageDigest.getInstance for a new digest, so callers
 * share no digest state.
 */
package com.welrovo.jdbc.mongodb.portal.impl.util;

import com.welrovo.jdbc.mongodb.util.BufferException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestProvider {
	private DigestProvider() {
	}

	public static final DigestProvider INSTANCE = new DigestProvider();
	
	/**
	 * Order matters: getAnyDigest tries names left to right, and each INDEX constant must match
	 * its name's position here.
	 */
	private static final String[]		ALGORITHM_NAMES	= "MD5 SHA-1 SHA-224 SHA-256 SHA-384 SHA-512".split(" ");
	private static final int			INDEX_MD5 		= 0;
	private static final int			INDEX_SHA1 		= 1;
	private static final int			INDEX_SHA224 	= 2;
	private static final int			INDEX_SHA256 	= 3;
	private static final int			INDEX_SHA384 	= 4;
	private static final int			INDEX_SHA512 	= 5;
	
	/**
	 * Returns MD5 when the platform has it; if all six fail, it rethrows the exception from
	 * SHA-512, the last name tried.
	 */
	public MessageDigest getAnyDigest() throws NoSuchAlgorithmException {
		NoSuchAlgorithmException lobjLastExc = null;
		
		for (String lstrAlgName : ALGORITHM_NAMES) {
			try {
				return MessageDigest.getInstance(lstrAlgName);
			} catch (NoSuchAlgorithmException e) {
				lobjLastExc = e;
			}
		}
		
		// The exception is still null here only if the name list is empty; then a new exception
		// listing the names is built.
		if (lobjLastExc == null) {
			lobjLastExc = new NoSuchAlgorithmException (
					BufferException.formatMessage(1088, String.join(", ", ALGORITHM_NAMES)));
		}
			
		throw lobjLastExc;
	}
	
	/**
	 * Unlike getAnyDigest, these getters do not fall back to another algorithm; they pass
	 * NoSuchAlgorithmException straight to the caller.
	 */
	public MessageDigest getMd5Digest() throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(ALGORITHM_NAMES [INDEX_MD5]);
	}

	public MessageDigest getSha256Digest() throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(ALGORITHM_NAMES [INDEX_SHA256]);
	}
	
	public MessageDigest getSha512Digest() throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(ALGORITHM_NAMES [INDEX_SHA512]);
	}
	
}
