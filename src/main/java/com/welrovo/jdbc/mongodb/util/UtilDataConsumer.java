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

	/** Same as writeByte. */
	default void write(byte b) throws BufferException {
		writeByte(b);
	}

	/** Same as writeBytes. */
	default void write(byte[] buffer, int off, int len) throws BufferException {
		writeBytes(buffer, off, len);
	}

	/** Same as writeBytes: takes the bytes a buffer hands on. */
	default void consume(byte[] buffer, int off, int len) throws BufferException {
		writeBytes(buffer, off, len);
	}

	/** Same as flush2. */
	default void flush() throws BufferException {
		flush2();
	}

	/** Bytes written so far, where the consumer counts them; others refuse (1023). */
	default int getPosition() throws BufferException {
		throw new BufferException(1023, "position not kept by " + getClass().getName());
	}

	/** Marks count bytes, where the consumer keeps marks; others refuse (1023). */
	default void setMarker(int count) throws BufferException {
		throw new BufferException(1023, "marker not kept by " + getClass().getName());
	}
}
