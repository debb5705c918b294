/*
 * Streams a CharSequence as a Reader through one offset that reads and skips advance up to the
 * length taken at construction. mark saves that offset and reset restores it, with no read-ahead
 * limit. Bulk reads of a String copy in one getChars call, and other sequences are copied one char
 * at a time.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import java.io.IOException;
import java.io.Reader;

public class CharSequenceReader extends Reader {
	
	private final CharSequence sequence;
	private final int length; 
	private int offset;
	/**
	 * Reset before any mark rewinds to the start of the sequence.
	 */
	private int mark = 0;
	private final boolean isString;
	
	public CharSequenceReader(CharSequence sequence) {
		this.sequence = sequence;
		this.offset = 0;
		// The length is captured once, so reads stop at the length seen here even if a mutable
		// sequence grows later.
		this.length = sequence.length();
		this.isString = sequence instanceof String;
	}

	@Override
	public int read() throws IOException {
		if (this.offset >= this.length)
			return -1;
		
		return this.sequence.charAt(this.offset++);
	}

	@Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        // One sign test rejects a negative off or len, an overflowing off + len, and a range past
        // the end of cbuf.
        if ((off | len | (off + len) | (cbuf.length - (off + len))) < 0) {
            throw new IndexOutOfBoundsException();
        }
        
        if (this.offset >= this.length)
        	return -1;

        len = Math.min(this.length - this.offset, len);
        // This is reached only when the caller asked for zero chars, since running out of input
        // already returned -1 above.
        if (len == 0)
            return 0;
		
        if (this.isString)
        {
        	((String)this.sequence).getChars(this.offset, this.offset + len, cbuf, off);
        	this.offset += len;
        }
        else
        {
    		int limit = this.offset + len;
        	while (this.offset < limit)
        		cbuf[off++] = this.sequence.charAt(this.offset++);
        }
        
		return len;
	}

	@Override
	public long skip(long n) throws IOException {
		if (n <= 0 || this.offset >= this.length)
			return 0;
		
		// Skips at most the chars left; e.g. offset 3, length 10 and n 20 skip 7 and leave offset
		// at 10.
		long actual = Math.max(-this.offset, Math.min(this.length - this.offset, n));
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
	public void mark(int readAheadLimit) throws IOException {
		this.mark = this.offset;
	}

	@Override
	public void reset() throws IOException {
		this.offset = this.mark;
	}

	@Override
	public void close() {
	}
	
}
