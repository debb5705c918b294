/*
 * Keeps every second byte of the wrapped stream: read() consumes a pair and returns its second
 * byte, so wrapped bytes 0,65,0,66 read as 65,66.
 */
package com.welrovo.jdbc.mongodb.util;

import java.io.IOException;
import java.io.InputStream;

public class ByteInputStream extends InputStream {

	private static String footprint="$Revision$";

	InputStream wrapped;
	
	public ByteInputStream(InputStream wrapped) {
		super();
		
		this.wrapped = wrapped;
	}

	/*
	 * Reads two bytes from the wrapped stream and returns only the second one.
	 */
	public int read() throws IOException {

		if (wrapped.read() == -1) {
			return -1;
		} else {
			int b = wrapped.read();
			if (b == -1) {
				return -1;
			} else {
				return b;
			}
		}
		
	}
	
	/**
	 * Fills the array from repeated read() calls and stops at len bytes or end of stream; returns
	 * 0 when len is zero or less, and -1 only when no byte was stored.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		
		int i = 0;
		
		if (len <= 0)
			return 0;
			
		boolean done = false;
		
		while (!done) {
			
			int charValue = read();
			if (charValue == -1) {
				
				done = true;
			} else {
				b[off+i] = (byte)charValue;
				if (++i == len)
					done = true;
			}
		}
	
		if (i == 0)
			return -1;
		else
		    return i;

	}
	public void close() throws IOException {
		wrapped.close();
	}

}
