package com.welrovo.jdbc.mongodb.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Reads binary data as text: each byte of the wrapped stream becomes two upper-case hex digits,
 * so a reader over n bytes gives 2n chars.
 */
public class InputStreamReaderAdapter extends Reader {
	private static String footprint = "$Revision$";
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private final InputStream wrapped;
	/** Low digit of the last byte, still to be returned; -1 when none. */
	private int pendingDigit = -1;

	public InputStreamReaderAdapter(InputStream wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public int read() throws IOException {
		// The low digit of the previous byte is returned before the next byte is read.
		if (pendingDigit >= 0) {
			int c = pendingDigit;
			pendingDigit = -1;
			return c;
		}
		int b = wrapped.read();
		if (b == -1) {
			return -1;
		}
		pendingDigit = HEX[b & 0x0F];
		// Byte 0x3C returns '3' now and 'C' on the next call.
		return HEX[(b >> 4) & 0x0F];
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		// A len of 0 or less returns 0 without reading the stream.
		if (len <= 0) {
			return 0;
		}
		int n = 0;
		while (n < len) {
			int c = read();
			if (c == -1) {
				break;
			}
			cbuf[off + n++] = (char) c;
		}
		// -1 is returned only when nothing was read; a short count still returns the chars read so
		// far.
		return n == 0 ? -1 : n;
	}

	@Override
	public void close() throws IOException {
		wrapped.close();
	}
}
