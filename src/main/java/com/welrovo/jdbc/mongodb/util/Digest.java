/*
 * Hashes a byte array with one reusable MessageDigest, SHA-256 unless named otherwise, and returns
 * it Base64-encoded; getShared lazily builds one SHA-256 instance.
 */
package com.welrovo.jdbc.mongodb.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digest
{

	private MessageDigest messageDigest = null;
	public static final String ALGORITHM_SHA256 = "SHA-256";
	public static final String ALGORITHM_SHA1 = "SHA";
	private static Digest instance = null;

	public Digest(String algorithm) throws NoSuchAlgorithmException
	{
		// A null or empty name falls back to SHA-256.
		if (algorithm == null || algorithm.length() == 0)
			algorithm = ALGORITHM_SHA256;

		this.messageDigest = MessageDigest.getInstance(algorithm);
	}

	static public Digest getShared()
	{
		try
		{
			if (instance == null)
				instance = new Digest(ALGORITHM_SHA256);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException(e);

		}
		return instance;
	}

	public char[] hash(byte[] password)
	{
		// Reset first so leftover input from earlier use cannot mix into this hash.
		this.messageDigest.reset();
		this.messageDigest.update(password);
		byte[] digest = messageDigest.digest();

		return Base64Codec.encode(digest);
	}
}
