package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.UtilDebug;

import java.sql.SQLException;

/**
 * BlobValue Class
 */
public abstract class BlobValue {
	private static String footprint = "$Revision$";
	protected BaseExceptions exceptions;

	/**
	 * Method BlobValue.
	 */
	public BlobValue(BaseExceptions exceptions) {
		// The null check only goes to UtilDebug.logMessage; the value is stored either way.
		UtilDebug.logMessage("Must supply an exception generator", (null != exceptions));
		this.exceptions = exceptions;
	}

	/**
	 * Method isLengthKnown.
	 *
	 * @return boolean
	 */
	public boolean isLengthKnown() {
		// The defaults describe a read-only value of unknown length that cannot be freed;
		// subclasses override what they support.
		return false;
	}

	/**
	 * Method setBytesAt. Not supported here; always throws.
	 *
	 * @return long
	 */
	public long setBytesAt(byte[] addIn, long startAt) throws SQLException {
		// Writing raises error 6003 unless a subclass overrides this method.
		throw this.exceptions.createByCode(6003);
	}

	/**
	 * Method getBasePosition.
	 *
	 * @return long
	 */
	public long getBasePosition() {
		return 0;
	}

	/**
	 * Method writeBytes.
	 *
	 * @param bolVal
	 * @param offset
	 * @param position
	 * @param length
	 * @return int
	 */
	public int writeBytes(byte[] bolVal, int offset, long position, int length) throws SQLException {
		return writeBytes(position, bolVal, offset, length);
	}

	/** Writes length bytes of src from srcOffset at position of the blob; same as above. */
	public abstract int writeBytes(long position, byte[] src, int srcOffset, int length) throws SQLException;

	/**
	 * Method readBytes.
	 *
	 * @param position
	 * @param dst
	 * @param offset
	 * @param count
	 * @return int
	 */
	public int readBytes(long position, byte[] dst, int offset, int count) throws SQLException {
		return readBytes(dst, offset, position, count);
	}

	/** Reads count bytes from position of the blob into dst at offset; same as above. */
	public abstract int readBytes(byte[] dst, int offset, long position, int count) throws SQLException;

	/** Whether position() can search this blob; blobs that cannot are searched by the caller. */
	public boolean isSearchable() {
		return false;
	}

	/** The position of pattern at or after offset, or -1; only for searchable blobs (6003 otherwise). */
	public long position(byte[] pattern, long offset) throws SQLException {
		throw this.exceptions.createByCode(6003);
	}

	/** Same as getBasePosition. */
	public long getOffset() {
		return getBasePosition();
	}

	/** Whether the bytes are held in memory. */
	public boolean isInMemory() {
		return false;
	}

	/**
	 * Method getLength.
	 *
	 * @return long
	 */
	public abstract long getLength() throws SQLException;

	/**
	 * Method truncate.
	 *
	 * @param length
	 */
	public abstract void truncate(long length) throws SQLException;

	/**
	 * Method isFreeable.
	 *
	 * @return boolean
	 */
	public boolean isFreeable() {
		return false;
	}

	/**
	 * Method close.
	 */
	public abstract void close() throws SQLException;
}
