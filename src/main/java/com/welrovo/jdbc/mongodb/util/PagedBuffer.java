package com.welrovo.jdbc.mongodb.util;

/**
 * Growable byte buffer held in pages, which spill to a temp file when more than the page limit
 * is held; all behaviour comes from BufferStore.
 */
public class PagedBuffer extends BufferStore {
	private static String footprint = "$Revision$";

	/** Default page count and page size. */
	public PagedBuffer() {
		super();
	}

	/** Page size and count chosen for about maxSize KB of data. */
	public PagedBuffer(int maxSize) {
		super(maxSize);
	}

	/** maxPages pages of blockSizeKb KB each. */
	public PagedBuffer(int maxPages, int blockSizeKb) {
		super(maxPages, blockSizeKb);
	}

	/** Same as read: copies up to length bytes at position into the array. */
	public int readAt(long position, byte[] buffer, int offset, int length) throws BufferException {
		return read(position, buffer, offset, length);
	}

	/** Empties the buffer and gives up its pages and temp file. */
	public void dispose() throws BufferException {
		release(0);
	}

	/** Same as copyFromStream: reads up to length bytes of the stream into the buffer at offset. */
	public int writeFromStream(long offset, java.io.InputStream stream, int length) throws Exception {
		return copyFromStream(offset, stream, length);
	}

	/** Empties the buffer; with releaseStore its pages and temp file are given up too. */
	public void clear(boolean releaseStore) throws BufferException {
		reset(releaseStore);
	}
}
