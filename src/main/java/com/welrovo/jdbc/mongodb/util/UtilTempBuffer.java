package com.welrovo.jdbc.mongodb.util;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Random-access temporary buffer. Positions are long, while lengths and offsets are int.
 */
public abstract interface UtilTempBuffer {
	public static final String TEMP_BUFFER_REVISION = "$Revision$";
	/**
	 * Access modes, where MODE_NONE is 0.
	 */
	public static final int MODE_NONE = 0;
	public static final int MODE_READ = 1;
	public static final int MODE_WRITE = 2;

	public abstract int writeByte(long position, byte b)
			throws BufferException;

	public abstract int writeBytes(long position, byte[] buffer)
			throws BufferException;

	public abstract int writeRange(long position, byte[] buffer,
			int i, int j) throws BufferException;

	/**
	 * Copies up to length bytes from a provider into the buffer at the given position.
	 */
	public abstract int writeFromProvider(long position,
			UtilDataProvider provider, int length)
			throws BufferException;

	/**
	 * Like writeFromProvider, but takes no position or length.
	 */
	public abstract int transferFrom(UtilDataProvider provider)
			throws BufferException;

	public abstract byte readByte(long position) throws BufferException;

	public abstract byte[] readBytes(long position, int length)
			throws BufferException;

	public abstract int readRange(long position, byte[] buffer,
			int i, int j) throws BufferException;

	/**
	 * Sends buffer contents starting at position to a consumer.
	 */
	public abstract int readToConsumer(long position,
			UtilDataConsumer consumer, int length)
			throws BufferException;

	public abstract InputStream getInputStream();

	public abstract OutputStream getOutputStream();

	public abstract void ensureCapacity(int capacity) throws BufferException;

	public abstract void close() throws BufferException;

	public abstract void truncate(long length) throws BufferException;

	public abstract void setWriteThrough(boolean enabled)
			throws BufferException;

	/**
	 * The size is a long, so it can exceed what int-based reads address in one call.
	 */
	public abstract long getSize();
}
