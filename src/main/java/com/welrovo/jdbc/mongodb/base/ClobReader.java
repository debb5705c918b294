package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/**
* An implementation of the standard <code>Java</code> <code>Reader</code> class that 
* uses a <code>JDBC</code> <code>Clob</code> as its input source.
* 
* The reader supports mark and reset.
*
*/
public class ClobReader extends java.io.Reader {

	private static String footprint = "$Revision$";
	private long position;
	private long markPosition;
	private long length;
	private AbstractClob lob;
	private ClobImpl owner;
	BaseExceptions exceptions;
	/**
	 * If true then the <code>Clob</code> will be closed when this reader is closed.
	 */
	public boolean closeLobOnClose;
	/**
	* Construct a reader from a <code>JDBC</code> <code>Clob</code> object.
	* 
	* @param lobObject the <code>JDBC</code> <code>Clob</code> object.
	* @param owner the <code>ClobImpl</code> object, which is the "owner" of this stream.
	* @param exceptions the instance of <code>BaseExceptions</code> to use when generating 
	* exceptions.
	*/
	public ClobReader( ClobImpl owner, AbstractClob lobObject, BaseExceptions exceptions)  throws SQLException {
		com.welrovo.jdbc.mongodb.util.UtilDebug.assertTrue( "Must supplay a BaseImplClob derivative", (lobObject != null ));
		com.welrovo.jdbc.mongodb.util.UtilDebug.assertTrue( "Must supply an exception generator", (exceptions != null ));
		this.owner = owner;
		this.position = 0;
		markPosition = 0;
		this.lob = lobObject;
		this.exceptions = exceptions;
		this.length = lobObject.getLength();
	}
	/**
	 * start is a one-based Clob position and len a count of characters; for example start 5 and
	 * len 3 give position 4 and length 7, so characters 5 to 7 are read.
	 */
	public ClobReader( ClobImpl owner, AbstractClob lobObject,long start, long len, BaseExceptions exceptions)	throws SQLException {
		com.welrovo.jdbc.mongodb.util.UtilDebug.assertTrue( "Must supplay a BaseImplClob derivative", (lobObject != null ));
		com.welrovo.jdbc.mongodb.util.UtilDebug.assertTrue( "Must supply an exception generator", (exceptions != null ));
		this.owner = owner;
		this.position = start - 1;
		this.lob = lobObject;
		this.exceptions = exceptions;
		this.length = ( start - 1 ) + len;
		markPosition = 0;
	}
	/**
	 * Masking keeps the result in 0 to 65535 so a character is never mistaken for the -1 end
	 * marker.
	 */
	public int read() throws java.io.IOException {
		char[] chars = new char[1];
		if ( position >= length )
			return -1;
		try {
			int rc;
			// Positions are zero-based inside the reader and one-based in the Clob, hence the
			// added one.
			if ( lob.readChars( chars, 0, position + 1, 1) == 0 )
				rc = -1;
			else {
				rc = chars[0] & 0x0000ffff;
				++position;
			}
			return rc;
		} catch( SQLException e ) {
			throw new java.io.IOException( e.getMessage() );
		}
	}
	public int read( char[] cbuf)  throws java.io.IOException {
		return read( cbuf, 0, cbuf.length);
	}
	/**
	 * Characters go straight into cbuf at off; the length is clipped to what remains before the
	 * end of the range.
	 */
	public int read(char[] cbuf, int off, int len) throws java.io.IOException {
		long remaining;
		int remInt;
		if ( position >= length )
			return -1;
		remaining = length - position;
		if ( remaining < Integer.MAX_VALUE ) { 
			remInt = (int) remaining;
			if ( len > remInt ) {
				len = remInt;
			}
		}
		try {
			int actual;
			long beginPos = position + 1;
			actual = lob.readChars( cbuf, off, beginPos, len );
			position += actual;
			return actual;
		} catch( SQLException e ) {
			throw new java.io.IOException( e.getMessage() );
		}
	}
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
	 * A negative limit is rejected as the Reader contract requires; any other limit is ignored.
	 */
	public void mark(int readlimit) throws java.io.IOException {
		if ( readlimit < 0 )
			throw new IllegalArgumentException();
		markPosition = position;
	}
	/**
	 * With the range constructor the mark begins at 0, so reset before mark rewinds to the start
	 * of the Clob, not to the start of the range.
	 */
	public void reset() throws java.io.IOException {
		if ( -1 == markPosition )
			throw new java.io.IOException();
		position = markPosition;
	}
}
