/*
 * Reads the wrapped byte stream as big-endian two-byte characters: read() joins each pair into one
 * value, and read(char[], int, int) fills the array from repeated read() calls.
 */
package com.welrovo.jdbc.mongodb.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class CharReaderAdapter extends Reader {

	private static String footprint="$Revision$";

	InputStream wrapped;
	
	public CharReaderAdapter(InputStream wrapped) {
		super();
		
		this.wrapped = wrapped;
	}

	/*
	 * Reads a big-endian two-byte character from the wrapped stream.
	 */
	public int read() throws IOException {

		int hi = wrapped.read();
		if (hi == -1) {
			return -1;
		} else {
			int b = wrapped.read();
			if (b == -1) {
				return -1;
			} else {
				// Merge high and low bytes
				b = (hi << 8 | b);
				// For bytes 0x00 then 0x41 this gives 0x0041, the character A; a lone final byte
				// is consumed and reported as end of stream.
				return b;
			}
		}
		
	}
	
	public int read(char[] b, int off, int len) throws IOException {
		
		int i = 0;
		
		if (len <= 0)
			return 0;
			
		boolean done = false;
		
		while (!done) {
			
			int charValue = read();
			if (charValue == -1) {
				
				done = true;
			} else {
				b[off+i] = (char)charValue;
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
