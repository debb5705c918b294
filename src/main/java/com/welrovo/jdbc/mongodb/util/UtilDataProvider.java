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

	/** Reads exactly len bytes into the buffer; the end of the data before that is error 1018. */
	default void readFully(byte[] buffer, int off, int len) throws BufferException {
		while (len > 0) {
			int n = readBytes(buffer, off, len);
			if (n <= 0) {
				throw new BufferException(1018, BufferException.formatMessage(1002, ""));
			}
			off += n;
			len -= n;
		}
	}

	/** Same as readBytes: fills the buffer for a store that pulls its data. */
	default int provide(byte[] buffer, int off, int len) throws BufferException {
		return readBytes(buffer, off, len);
	}
}
