package com.welrovo.jdbc.mongodb.util;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads a character source in large blocks, so each small read of the caller does not go to the
 * source (for example, a round trip to the server for a CLOB); at most limit chars are read.
 */
public class PooledCharReader extends Reader {
	private static String footprint = "$Revision$";
	private static final int BLOCK = 8192;

	private final Reader source;
	private long remaining;
	private final char[] block;
	private int pos;
	private int count;

	public PooledCharReader(Reader source, long limit) {
		this.source = source;
		this.remaining = limit;
		// No larger than the limit and at least one char, so a zero or negative limit still gets
		// an array; a limit of 100 gives 100 chars.
		this.block = new char[(int) Math.max(1, Math.min(BLOCK, limit))];
	}

	private boolean fill() throws IOException {
		if (remaining <= 0) {
			return false;
		}
		// The request shrinks to what remains, so the source is never read past the limit.
		int n = source.read(block, 0, (int) Math.min(block.length, remaining));
		// A source read of 0 counts as end too, so read never loops on it.
		if (n <= 0) {
			return false;
		}
		pos = 0;
		count = n;
		remaining -= n;
		return true;
	}

	@Override
	public int read() throws IOException {
		if (pos >= count && !fill()) {
			return -1;
		}
		return block[pos++];
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		if (len <= 0) {
			return 0;
		}
		if (pos >= count && !fill()) {
			return -1;
		}
		// Gives at most what is buffered, so one call makes at most one source read.
		int n = Math.min(len, count - pos);
		System.arraycopy(block, pos, cbuf, off, n);
		pos += n;
		return n;
	}

	@Override
	public boolean ready() throws IOException {
		return pos < count || source.ready();
	}

	@Override
	public void close() throws IOException {
		source.close();
	}
}
