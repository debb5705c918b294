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

	public default int writeRange(long position, byte[] buffer,
			int i, int j) throws BufferException {
		return write(position, buffer, i, j);
	}

	public abstract int write(long position, byte[] buffer, int offset, int length) throws BufferException;

	/**
	 * Copies up to length bytes from a provider into the buffer at the given position.
	 */
	public default int writeFromProvider(long position,
			UtilDataProvider provider, int length)
			throws BufferException {
		return copyFromProvider(position, provider, length);
	}

	/**
	 * Like writeFromProvider, but takes no position or length.
	 */
	public default int transferFrom(UtilDataProvider provider)
			throws BufferException {
		return loadFromProvider(provider);
	}

	public abstract int loadFromProvider(UtilDataProvider provider) throws BufferException;

	public abstract int copyFromProvider(long position, UtilDataProvider provider, int length)
			throws BufferException;

	public abstract byte readByte(long position) throws BufferException;

	public abstract byte[] readBytes(long position, int length)
			throws BufferException;

	public default int readRange(long position, byte[] buffer,
			int i, int j) throws BufferException {
		return read(position, buffer, i, j);
	}

	public abstract int read(long position, byte[] buffer, int offset, int length) throws BufferException;

	public abstract byte getByte(long position) throws BufferException;

	/**
	 * Sends buffer contents starting at position to a consumer.
	 */
	public default int readToConsumer(long position,
			UtilDataConsumer consumer, int length)
			throws BufferException {
		return copyToConsumer(position, consumer, length);
	}

	public abstract int copyToConsumer(long position, UtilDataConsumer consumer, int length)
			throws BufferException;

	public abstract InputStream getInputStream();

	public abstract OutputStream getOutputStream();

	/** Pages are made as data arrives, so there is nothing to reserve ahead. */
	public default void ensureCapacity(int capacity) throws BufferException {
	}

	/** Empties the buffer and gives up its pages and backing file. */
	public default void close() throws BufferException {
		release(0);
	}

	/** Empties the buffer, keeping its pages and backing file for reuse. */
	public abstract void clear() throws BufferException;

	/**
	 * Empties the buffer. Mode 2 keeps the backing file and pages, mode 0 drops both, other modes
	 * close the file and keep the pages.
	 */
	public abstract void release(int mode) throws BufferException;

	/** release(0) when bReleaseStore, else release(2). */
	public abstract void reset(boolean bReleaseStore) throws BufferException;

	/** Same as release(0): empties the buffer and gives up its pages and backing file. */
	public default void release() throws BufferException {
		release(0);
	}

	/** Same as reset(boolean). */
	public default void release(boolean bReleaseStore) throws BufferException {
		reset(bReleaseStore);
	}

	/** Same as reset(boolean). */
	public default void close(boolean bReleaseStore) throws BufferException {
		reset(bReleaseStore);
	}

	/** Same as release(int). */
	public default void dispose(int mode) throws BufferException {
		release(mode);
	}

	/** Same as release(int). */
	public default void reset(int mode) throws BufferException {
		release(mode);
	}

	/** Same as read(long, byte[], int, int). */
	public default int readBytes(long position, byte[] buffer, int offset, int length) throws BufferException {
		return read(position, buffer, offset, length);
	}

	public abstract void truncate(long length) throws BufferException;

	/** A paged buffer writes a page to its backing file only when the page is evicted. */
	public default void setWriteThrough(boolean enabled)
			throws BufferException {
	}

	/**
	 * The size is a long, so it can exceed what int-based reads address in one call.
	 */
	public abstract long getSize();
}
