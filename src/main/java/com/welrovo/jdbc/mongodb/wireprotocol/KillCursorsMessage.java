package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.network.OutputBuffer;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;

/**
 * Tell the server to close multiple cursors. No server reply.
 */
class KillCursorsMessage extends WireMessage {

	static String footprint = "$Revision$";

	private long[] cursorIds;
	private int cursorCount;

	/* The headroom to allow in the cursorIds array. If we need more than this,
	 * allocate an array bigger by this amount. Otherwise, don't reallocate.
	*/
	private final static int CURSOR_CHUNK_SIZE = 16;
	
	public KillCursorsMessage() {
		opCode = BsonTypes.OP_KILL_CURSORS;
		cursorIds = null;
		cursorCount = 0;
	}

	/**
	 * The array grows by CURSOR_CHUNK_SIZE whenever it is full: 16, then 32, then 48 entries.
	 * Duplicate ids are not filtered out.
	 */
	void addCursorId(long cursorId) {
		if(cursorIds == null) {
			cursorIds = new long[CURSOR_CHUNK_SIZE];
		} else if(cursorCount == cursorIds.length) {
			// Reallocate the list.
			long[] oldList = cursorIds;
			cursorIds = new long[cursorCount + CURSOR_CHUNK_SIZE];
			System.arraycopy(oldList, 0, cursorIds, 0, cursorCount);
		}
		cursorIds[cursorCount++] = cursorId;
	}
		
	// Fixed field bytes, not counting the opcode
	private static int headerSize = 8;
	
	@Override
	int computeLength() {
		// The opcode is excluded: reserved (4) + count (4) + 8 per id. For example, 3 cursors give
		// 32 bytes.
		return headerSize + (cursorCount*8);
	}

	@Override
	public void writeTo(OutputBuffer buffer) throws ConversionException {
		buffer.writeInt(opCode);
		buffer.writeInt(0); // zero is reserved.
		buffer.writeInt(cursorCount);
		for(int cursorIndex = 0; cursorIndex < cursorCount; ++cursorIndex) {
			buffer.writeLong(cursorIds[cursorIndex]);
		}
	}
}
