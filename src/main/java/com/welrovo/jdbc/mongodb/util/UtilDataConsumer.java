package com.welrovo.jdbc.mongodb.util;

/**
 * Byte sink. All failures, including flush2 and setBlockSize, surface as BufferException.
 */
public abstract interface UtilDataConsumer {
	public static final String CONSUMER_REVISION = "$Revision$";

	public abstract void writeByte(byte b) throws BufferException;

	public abstract void writeBytes(byte[] buffer, int j, int len)
			throws BufferException;

	public abstract void flush2() throws BufferException;

	public abstract int available() throws BufferException;

	public abstract void setBlockSize(int blockSize) throws BufferException;
}
