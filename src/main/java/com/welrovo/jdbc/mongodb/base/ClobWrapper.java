/*
 * Forwards each clob operation to the wrapped clob given at construction and keeps no state of its
 * own, so length, offset, searchability and close all come from that clob; a subclass can override
 * single methods while the rest still delegate.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.UtilDebug;

import java.sql.SQLException;

/**
 * Base class that passes all Clob operations on to a wrapped Clob.
 *
 */
public class ClobWrapper extends AbstractClob {
	private static String footprint = "$Revision$";
	protected AbstractClob wrapped;
	/**
	 * Allow subclasses to declare their ancestry (and thus delegation)
	 */
	public ClobWrapper(AbstractClob wrapping, BaseExceptions exceptions) {
		super(exceptions);
		// A null clob trips this debug assertion; every forwarded call relies on wrapped being
		// set.
		UtilDebug.assertTrue("Must supply the Clob to chain to", wrapping != null);
		wrapped = wrapping;
	}
	public int writeChars(long offset, char[] src, int srcOffset, int length) throws SQLException {
		return wrapped.writeChars(offset, src, srcOffset, length);
	}
	public void truncate(long length) throws SQLException {
		wrapped.truncate(length);
	}
	public long getLength() throws SQLException {
		return wrapped.getLength();
	}
	/**
	 * Closing the wrapper closes the wrapped clob as well.
	 */
	public void close() throws SQLException {
		wrapped.close();
	}
	public int readChars(char[] dest, int bufferOffset, long index, int length) throws SQLException {
		return wrapped.readChars(dest, bufferOffset, index, length);
	}
	public boolean isSearchable(){
		return wrapped.isSearchable();
	}
	public long position(String pattern, long offset) throws SQLException {
		return wrapped.position(pattern, offset);
	}
	public long getOffset() { return wrapped.getOffset();}
	/**
	 * Package-level access to the underlying clob.
	 */
	AbstractClob getWrapped() {
		return wrapped;
	}
}
