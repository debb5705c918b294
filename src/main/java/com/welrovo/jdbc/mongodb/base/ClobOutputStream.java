package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/**
* An implementation of the standard <code>java</code> <code>OutputStream</code> class that 
* provides stream writes to a <code>Clob</code>.
* 
* Methods of these stream objects will throw an exception if you attempt to use the stream 
* after the stream is closed. The position of the stream in the <code>Clob</code> is updated 
* every time a write occurs.
*
*/
public class ClobOutputStream extends java.io.OutputStream {
	private static String footprint = "$Revision$";

	private ClobImpl owner;
	private AbstractClob lob;
	private Object lock;
	private BaseExceptions exceptions;
	private long position;
	private boolean closed;

	/** Construct an output stream for a <code>Clob</code> object.
	 * 
	 * @param owner the <code>ClobImpl</code> object, which is the "owner" of this stream.
	 * @param lob the <code>Clob</code> object.
	 * @param offset the offset, in characters, in the <code>Clob</code> at which the next write 
	 * will take place. Offsets below 1 are treated as 1.
	 * @param lock the object to synchronize on during an operation on the stream.
	 * @param exceptions the instance of <code>BaseExceptions</code> to use when generating 
	 * exceptions.
	 */
	public ClobOutputStream(ClobImpl owner, AbstractClob lob, long offset, Object lock, BaseExceptions exceptions) {
		this.owner = owner;
		this.lob = lob;
		this.lock = lock;
		this.exceptions = exceptions;
		// Clob positions are one-based, so an offset of 0 or below writes from the first
		// character.
		if ( offset >= 1 )
			this.position = offset;
		else
			this.position = 1; // positions begin at 1
		this.closed = false;
	}
	public void write(int b) throws java.io.IOException {
		byte[] buffer = new byte[1];
		buffer[0] = (byte) b;
		write(buffer, 0, 1);
	}
	public void write(byte[] b) throws java.io.IOException {
		write(b, 0, b.length);
	}
	/**
	 * Bytes are turned into characters one for one and written at the current position; the
	 * position is advanced before the count check, so a short write still moves it by the full
	 * length.
	 */
	public void write(byte [] b, int offset, int length) throws java.io.IOException {
		synchronized(lock) {
			checkOpen();
			if ( length == 0 )
				return;
			// Rejects a negative offset or a range past the end of the array before anything is
			// written.
			if ( offset < 0 || (offset + length) > b.length ) {
				String[] s = new String[1];
				s[0] = new String("write");
				Exception e = exceptions.createExceptionWithArgs( 6069, s);
				throw new java.io.IOException( e.getMessage() );
			}
			try {
				int charsWritten;
				int count;
				char[] buffer = com.welrovo.jdbc.mongodb.util.StreamUtils.bytesToChars( b, offset, length );
				charsWritten = lob.writeChars( position, buffer, offset, length);
				position += length;
				if ( charsWritten != length )
					throw exceptions.createException(6079);
			} catch (SQLException e) {
				throw new java.io.IOException( e.getMessage() );
			}
		}
	}
	/**
	 * Closing only drops the Clob reference; any later write fails in checkOpen.
	 */
	public void close() throws java.io.IOException {
		lob = null;
	}
	/**
	 * A null Clob reference is what marks the stream as closed.
	 */
	void checkOpen() throws java.io.IOException {
		if ( lob == null ) { // closed
			Exception e = exceptions.createException(6009);
			throw new java.io.IOException( e.getMessage() );
		}
	}
}
