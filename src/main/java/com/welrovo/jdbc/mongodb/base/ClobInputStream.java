package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/**
* An implementation of the standard <code>Java</code> <code>InputStream</code> class that 
* uses a <code>JDBC</code> <code>Clob</code> as its input source.
* 
* The stream supports mark and reset.
*
*/
public class ClobInputStream extends java.io.InputStream {
	private static String footprint = "$Revision$";
	private long position;
	private long markPosition;
	private long length;
	private AbstractClob lob;
	private ClobImpl owner;
	BaseExceptions exceptions;
	/**
	 * If true then the <code>Clob</code> will be closed when this stream is closed.
	 */
	public boolean closeLobOnClose;
	/**
	* Construct a stream from a <code>JDBC</code> <code>Clob</code> object.
	* 
	* @param lobObject the <code>JDBC</code> <code>Clob</code> object.
	* @param owner the <code>ClobImpl</code> object, which is the "owner" of this stream.
	* @param exceptions the instance of <code>BaseExceptions</code> to use when generating 
	* exceptions.
	*/
	public ClobInputStream(ClobImpl owner, AbstractClob lobObject, BaseExceptions exceptions) throws SQLException {
		com.welrovo.jdbc.mongodb.util.UtilDebug.assertTrue( "Must supplay a BaseImplClob derivative", (lobObject != null ));
		com.welrovo.jdbc.mongodb.util.UtilDebug.assertTrue( "Must supply an exception generator", (exceptions != null ));
		this.owner = owner;
		this.position = 0 ;
		this.markPosition = 0;
		this.lob = lobObject;
		this.exceptions = exceptions;
		this.length = lobObject.getLength();
	}
	/**
	 * Returns the next character as an int from 0 to 65535, or -1 at the end; the char is widened,
	 * so no byte truncation happens here.
	 */
	public int read() throws java.io.IOException {
		char[] chars = new char[1];
		if ( position >= length )
			return -1;
		try {
			int rc;
			// Clob positions start at 1, so the zero-based stream position is shifted by one; a
			// zero-character read ends the stream without moving the position.
			if ( lob.readChars(  chars, 0, position + 1, 1) == 0 )
				rc = -1;
			else {
				rc = chars[0];
				++position;
			}
			return rc;
		} catch( SQLException e ) {
			throw new java.io.IOException( e.getMessage() );
		}
	}
	public int read(byte[] b)  throws java.io.IOException {
		return read(b, 0, b.length);
	}
	/**
	 * Reads at most the characters left before length; each character read becomes a byte through
	 * StreamUtils.charsToBytes, and the position advances by the count actually read.
	 */
	public int read(byte[] b, int off, int len) throws java.io.IOException {
		long available;
		int remaining;
		if ( position >= length )
			return -1;
		available = length - position;
		// Only clips len when the remainder fits in an int; for a larger remainder len already is
		// the smaller value.
		if ( available < Integer.MAX_VALUE ) {
			remaining = (int) available;
			if ( len > remaining ) {
				len = remaining;
			}
		}
		try {
			int actual;
			// For example, after 10 characters have been read the next read starts at Clob
			// position 11.
			long beginPos = position + 1; // lob positions begin at 1
			char[] chars = new char[len];
			actual = lob.readChars( chars, 0, beginPos, len );
			com.welrovo.jdbc.mongodb.util.StreamUtils.charsToBytes( chars, 0, b,off, actual);
			position += actual;
			return actual;
		} catch( SQLException e ) {
			throw new java.io.IOException( e.getMessage() );
		}
	}
	/**
	 * The Clob itself is closed only when closeLobOnClose is set; otherwise it stays open for its
	 * owner.
	 */
	public void close() throws java.io.IOException {
		try { 
			if ( closeLobOnClose )
				lob.close();
		} catch (SQLException e) {
			throw new java.io.IOException( e.getMessage() );
		}
	}
	public boolean markSupported() {
		return true;
	}
	/**
	 * The read limit is ignored: a mark stays valid for any distance because reset only restores a
	 * position.
	 */
	public void mark(int readlimit) {
		markPosition = position;
	}
	/**
	 * The mark starts at 0, so reset before any mark rewinds to the start of the Clob.
	 */
	public void reset() throws java.io.IOException {
		if( -1 == markPosition)
			throw new java.io.IOException();
		position = markPosition;
	}
}
