package com.welrovo.jdbc.mongodb.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * The chars of a reader as an ASCII byte stream: one byte a char, '?' for chars outside ASCII.
 */
public class ReaderInputStream extends InputStream {
	private static String footprint = "$Revision$";

	private final Reader reader;

	public ReaderInputStream(Reader reader) {
		this.reader = reader;
	}

	@Override
	public int read() throws IOException {
		int c = reader.read();
		if (c == -1) {
			return -1;
		}
		// Non-ASCII becomes '?', so the byte count always equals the char count.
		return c < 0x80 ? c : '?';
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len <= 0) {
			return 0;
		}
		char[] chars = new char[len];
		// One byte a char, so len chars fill len bytes exactly.
		int n = reader.read(chars, 0, len);
		// Zero chars read is reported as end of stream.
		if (n <= 0) {
			return -1;
		}
		for (int i = 0; i < n; i++) {
			b[off + i] = (byte) (chars[i] < 0x80 ? chars[i] : '?');
		}
		return n;
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
}
