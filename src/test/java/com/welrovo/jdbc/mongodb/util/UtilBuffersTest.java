package com.welrovo.jdbc.mongodb.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

class UtilBuffersTest {

	private static byte[] pattern(int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[i] = (byte) (i * 31 + 7);
		}
		return b;
	}

	/** More data than the page limit holds spills pages to the temp file and reads back whole. */
	@Test
	void pagedBufferSpillsPagesAndReadsBack() throws Exception {
		PagedBuffer buf = new PagedBuffer(2, 1); // two pages of 1 KB
		byte[] data = pattern(5000);
		for (int off = 0; off < data.length; off += 700) {
			buf.write(off, data, off, Math.min(700, data.length - off));
		}
		assertEquals(5000, buf.getSize());

		byte[] back = new byte[5000];
		assertEquals(5000, buf.readAt(0, back, 0, 5000));
		assertArrayEquals(data, back);

		byte[] streamed = new byte[5000];
		try (InputStream in = buf.getInputStream()) {
			int n = 0;
			int r;
			while (n < streamed.length && (r = in.read(streamed, n, streamed.length - n)) > 0) {
				n += r;
			}
			assertEquals(5000, n);
			assertEquals(-1, in.read());
		}
		assertArrayEquals(data, streamed);

		buf.truncate(100);
		assertEquals(100, buf.getSize());
		buf.dispose();
		assertEquals(0, buf.getSize());
	}

	/** The ring keeps order across the wrap, and fillFrom stops at the provider's end. */
	@Test
	void circularBufferWrapsAndFillsFromProvider() throws Exception {
		CircularBuffer ring = new CircularBuffer(8);
		assertEquals(6, ring.write(new byte[] { 1, 2, 3, 4, 5, 6 }, 0, 6));
		byte[] out = new byte[4];
		assertEquals(4, ring.read(out, 0, 4));
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, out);
		assertEquals(6, ring.write(new byte[] { 7, 8, 9, 10, 11, 12, 13 }, 0, 7)); // room for 6
		byte[] all = new byte[8];
		assertEquals(8, ring.read(all, 0, 8));
		assertArrayEquals(new byte[] { 5, 6, 7, 8, 9, 10, 11, 12 }, all);

		final ByteArrayInputStream src = new ByteArrayInputStream(new byte[] { 42, 43, 44 });
		UtilDataProvider provider = new UtilDataProvider() {
			public byte readByte() { return (byte) src.read(); }
			public int readBytes(byte[] b, int off, int len) { return src.read(b, off, len); }
			public void open() { }
			public void close() { }
			public boolean isEof() { return src.available() == 0; }
			public void reset() { }
		};
		assertTrue(ring.fillFrom(provider));
		assertEquals(3, ring.available());
	}
}
