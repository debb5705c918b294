/*
 * Reads characters from a window of a char array. Reads and skips move one offset toward a limit
 * clamped to the array end. mark and reset only save and restore that offset, so the window can be
 * replayed any number of times.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import java.io.IOException;
import java.io.Reader;

public class CharRangeReader extends Reader {

	private final char[] sourceChars;
	private final int limit;
	
	private int offset;
	private int mark = 0;
	
	public CharRangeReader(char[] sourceChars) {
		this(sourceChars, 0, sourceChars.length);		
	}

	public CharRangeReader(char[] sourceChars, int offset, int length) {
				
		this.sourceChars = sourceChars;
		this.offset = offset;
		// The end is clamped to the array, so too large a length just shortens the window; e.g.
		// offset 5 and length 10 over an 8-char array give limit 8.
		this.limit = Math.min(offset + length, sourceChars.length);
		// Reset before any mark call rewinds to the window start, not to index 0.
		this.mark = offset;
	}
	
	@Override
	public int read() {
		return this.offset < this.limit ? (int) this.sourceChars[this.offset++] : -1;
	}

	@Override
	public int read(char[] cbuf, int off, int len) {
        // One sign test catches a negative off or len, an int overflow of off + len, and a range
        // that runs past the end of cbuf.
        if ((off | len | (off + len) | (cbuf.length - (off + len))) < 0) {
            throw new IndexOutOfBoundsException();
        }
        
        if (this.offset >= this.limit)
        	return -1;

        len = Math.min(len, this.limit - this.offset);
        if (len <= 0)
            return 0;
		
		System.arraycopy(this.sourceChars, this.offset, cbuf, off, len);
		this.offset += len;
		return len;
	}

	@Override
	public long skip(long n) {
		
		if (n <= 0)
			return 0;
		
		// Skips at most the chars left before the limit and never moves backwards.
		long actual = Math.min(n, this.limit - this.offset);
		this.offset += actual;
		
		return actual;
	}

	@Override
	public boolean ready() throws IOException {
		return true;
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public void mark(int readAheadLimit) {
		this.mark = this.offset;
	}

	@Override
	public void reset() {
		this.offset = this.mark;
	}

	@Override
	public void close() throws IOException {
	}

}
