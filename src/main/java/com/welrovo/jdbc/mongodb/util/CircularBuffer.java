package com.welrovo.jdbc.mongodb.util;

/**
 * Fixed-size ring of bytes: written at the tail, read from the head.
 */
public class CircularBuffer {
	private static String footprint = "$Revision$";

	private final byte[] data;
	private int head;
	private int count;

	public CircularBuffer(int size) {
		// A size of at least 1 keeps the modulo in write from dividing by zero.
		data = new byte[Math.max(1, size)];
	}

	/** Bytes that can be read. */
	public int available() {
		return count;
	}

	/** Room left for writing. */
	public int free() {
		return data.length - count;
	}

	public void clear() {
		head = 0;
		count = 0;
	}

	/** Reads up to len bytes; returns the number read. */
	public int read(byte[] b, int off, int len) {
		int n = Math.min(len, count);
		for (int i = 0; i < n; i++) {
			b[off + i] = data[head];
			if (++head == data.length) {
				head = 0;
			}
		}
		count -= n;
		// An emptied ring restarts at index 0.
		if (count == 0) {
			head = 0;
		}
		return n;
	}

	/** Writes up to len bytes; returns the number written. */
	public int write(byte[] b, int off, int len) {
		// Bytes beyond the free room are not written; callers must check the count returned.
		int n = Math.min(len, free());
		// The tail is the slot after the last readable byte. Size 8, head 6 and count 3 give (6 +
		// 3) % 8 = 1.
		int tail = (head + count) % data.length;
		for (int i = 0; i < n; i++) {
			data[tail] = b[off + i];
			if (++tail == data.length) {
				tail = 0;
			}
		}
		count += n;
		return n;
	}

	/**
	 * Fills the free room from the provider. Returns true when the provider had no more bytes to
	 * give than fitted, false when bytes were left behind in it.
	 */
	public boolean fillFrom(UtilDataProvider source) throws BufferException {
		// Chunks of at most 8192 bytes bound the temporary array whatever the ring size.
		byte[] chunk = new byte[Math.min(free(), 8192)];
		while (free() > 0) {
			int want = Math.min(free(), chunk.length);
			int got;
			try {
				got = source.readBytes(chunk, 0, want);
			} catch (BufferException e) {
				// Code 1001 from the provider is taken as its end of data.
				if (e.getErrorNumber() == 1001) {
					return true;
				}
				throw e;
			}
			if (got <= 0) {
				return true;
			}
			write(chunk, 0, got);
			// A short read is taken to mean the provider has nothing more to give.
			if (got < want) {
				return true;
			}
		}
		// The ring is full, so only the provider's end flag tells whether bytes were left behind.
		return source.isEof();
	}
}
