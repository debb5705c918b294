package com.welrovo.jdbc.mongodb.util;

/**
 * A data consumer whose output buffer size can be set, as ChunkedOutput does to hold one cycle
 * of blocks.
 */
public interface BufferSizeSink extends UtilDataConsumer {
	/**
	 * Size of the buffer that later writes go through.
	 */
	void setBufferSize(int size);
}
