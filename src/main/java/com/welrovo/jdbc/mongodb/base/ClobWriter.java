/*
 * Writes characters into an AbstractClob at a 1-based position that moves forward by the count
 * each write reports, so writes run in order through the lob. Every array write holds the shared
 * lock, and the single-char and whole-array forms route through it. Closing drops the lob
 * reference, which checkOpen then rejects.
 */
package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

public class ClobWriter extends java.io.Writer {

	private static String footprint = "$Revision$";

	private ClobImpl owner;
	private AbstractClob lob;
	private Object lock;
	private BaseExceptions exceptions;
	/**
	 * 1-based character position in the lob for the next write; an offset below 1 starts it at 1.
	 */
	private long position;
	private boolean closed;

	public ClobWriter(ClobImpl owner, AbstractClob lob,long offset, Object lock,BaseExceptions exceptions) {
		this.owner = owner;
		this.lob = lob;
		this.lock = lock;
		this.exceptions = exceptions;
		if ( offset >= 1 )
			this.position = offset;
		else
			this.position = 1; // positions begin at 1
		this.closed = false;
	}
	public void write(int c) throws java.io.IOException {
		char[] buffer = new char[1];
		buffer[0] = (char) c;
		write(buffer, 0, 1);
	}
	public void write(char[] c)	throws java.io.IOException {
		write(c, 0, c.length);
	}
	public void write(char[] bytes, int offset, int length) throws java.io.IOException	{
		synchronized(lock) {
			checkOpen();
			if ( length == 0 )
				return;
			// Rejects ranges past the array end, e.g. offset 2 and length 5 on a 6-char array
			// gives 7 > 6.
			if ( offset < 0 || (offset + length) > bytes.length ) {
				String[] s = new String[1];
				s[0] = new String("write");
				Exception e = exceptions.createExceptionWithArgs( 6069, s);
				throw new java.io.IOException( e.getMessage() );
			}
			try {
				int charsWritten;
				charsWritten = lob.writeChars( position, bytes, offset, length);
				// Advances before the count check, so a short write still moves past the
				// characters stored.
				position += charsWritten;
				if ( charsWritten != length )
					throw exceptions.createException(6079);
			}
			catch (SQLException e) 
			{
				throw new java.io.IOException( e.getMessage() );
			}
		}
	}
	public void flush()  throws java.io.IOException {
	}
	public void close()  throws java.io.IOException {
		// Leaves the lob open; only later writes on this writer are refused.
		lob = null;
	}
	void checkOpen() throws java.io.IOException {
		if ( lob == null ) { // closed
			Exception e = exceptions.createException(6009);
			throw new java.io.IOException( e.getMessage() );
		}
	}
}
