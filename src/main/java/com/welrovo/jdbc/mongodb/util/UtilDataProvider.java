package com.welrovo.jdbc.mongodb.util;

/**
 * Byte source with explicit open and close. isEof and reset throw nothing.
 */
public abstract interface UtilDataProvider {
	public static final String PROVIDER_REVISION = "$Revision$";

	public abstract byte readByte() throws BufferException;

	public abstract int readBytes(byte[] buffer, int j, int len)
			throws BufferException;

	public abstract void open() throws BufferException;

	public abstract void close() throws BufferException;

	public abstract boolean isEof();

	public abstract void reset();

	/** Same as readBytes: fills the buffer for a store that pulls its data. */
	default int provide(byte[] buffer, int off, int len) throws BufferException {
		return readBytes(buffer, off, len);
	}
}
