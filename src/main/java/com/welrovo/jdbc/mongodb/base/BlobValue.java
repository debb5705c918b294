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
	public abstract int writeBytes(byte[] bolVal, int offset, long position, int length) throws SQLException;

	/**
	 * Method readBytes.
	 *
	 * @param position
	 * @param dst
	 * @param offset
	 * @param count
	 * @return int
	 */
	public abstract int readBytes(long position, byte[] dst, int offset, int count) throws SQLException;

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
