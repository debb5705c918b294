/*
 * Encrypts and decrypts whole arrays, index ranges with an int marker array, or a given length
 * read from an input stream and written to an output stream. Failures are reported as
 * BufferException, and zeroize takes a key array to clear.
 */
package com.welrovo.jdbc.mongodb.util;

import java.io.InputStream;
import java.io.OutputStream;

public abstract interface UtilCipher {
	public static final String CIPHER_REVISION = "$Revision$";

	public abstract byte[] encrypt(byte[] data)
			throws BufferException;

	public abstract byte[] encryptSegment(byte[] data, int i,
			int j, int[] markers) throws BufferException;

	public abstract byte[] encryptChunk(byte[] data, int start, int end,
			int[] markers) throws BufferException;

	public abstract byte[] decrypt(byte[] data)
			throws BufferException;

	public abstract byte[] decryptSegment(byte[] data, int i,
			int j, int[] markers) throws BufferException;

	public abstract byte[] decryptChunk(byte[] data, int start, int end,
			int[] markers) throws BufferException;

	public abstract int encryptStream(InputStream in,
			int length, OutputStream out)
			throws BufferException;

	public abstract int decryptStream(InputStream in,
			int length, OutputStream out)
			throws BufferException;

	public abstract void zeroize(byte[] key);
}
