package com.welrovo.jdbc.mongodb.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * The chars of a reader as bytes, two big-endian bytes a char; CharReaderAdapter reads them
 * back.
 */
public class ReaderInputStream2 extends InputStream {
	private static String footprint = "$Revision$";

	private final Reader reader;
	/** Low byte of the last char, still to be returned; -1 when none. */
	private int pendingByte = -1;

	public ReaderInputStream2(Reader reader) {
		this.reader = reader;
	}

	@Override
	public int read() throws IOException {
		if (pendingByte >= 0) {
			int b = pendingByte;
			pendingByte = -1;
			return b;
		}
		int c = reader.read();
		if (c == -1) {
			return -1;
		}
		// High byte first; the low byte waits for the next read.
		pendingByte = c & 0xFF;
		return (c >> 8) & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len <= 0) {
			return 0;
		}
		int n = 0;
		// A low byte left by read() goes out first so the byte order stays unbroken.
		if (pendingByte >= 0) {
			b[off + n++] = (byte) pendingByte;
			pendingByte = -1;
		}
		// Only whole chars fit the space left; len 5 after a pending byte leaves 4, two chars.
		int chars = (len - n) / 2;
		if (chars > 0) {
			char[] buf = new char[chars];
			int got = reader.read(buf, 0, chars);
			// At end got is -1 and nothing is added.
			for (int i = 0; i < got; i++) {
				b[off + n++] = (byte) (buf[i] >> 8);
				b[off + n++] = (byte) buf[i];
			}
		} else if (n < len) {
			// With room for one byte, read() splits a char and keeps its low byte pending.
			int c = read();
			if (c != -1) {
				b[off + n++] = (byte) c;
			}
		}
		return n == 0 ? -1 : n;
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
}
