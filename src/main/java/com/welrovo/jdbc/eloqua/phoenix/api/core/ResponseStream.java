package com.welrovo.jdbc.eloqua.phoenix.api.core;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** The body of a response as a stream that counts the bytes read from it. */
public class ResponseStream extends FilterInputStream {
	private long length;

	public ResponseStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		int c = super.read();
		// End of stream (-1) adds nothing to the count.
		if (c >= 0) {
			length++;
		}
		return c;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		// FilterInputStream.read(byte[]) routes here, so it is counted; bytes passed over by skip
		// are not.
		if (n > 0) {
			length += n;
		}
		return n;
	}

	public long getLength() {
		return length;
	}
}
