/*
 * Reads from a paged buffer instead of directly from the socket. readFrom copies a block from a
 * stream into the paged store, and fill serves later reads from a cursor that advances through
 * that store. reset empties the store and rewinds both the cursor and the inherited read window.
 */
package com.welrovo.jdbc.mongodb.network;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.PagedBuffer;

import java.io.InputStream;

public class BufferedSocketStream extends InputBuffer {
    public static String footprint = "$Revision$";
	
	private PagedBuffer buffer2;
	private long position;
	
	public BufferedSocketStream(SocketConnection socketContext, int readBufferSize) {
		super(socketContext, readBufferSize);
	}
	
	 public void readFrom(InputStream inputStream, int dataSize) throws ConversionException {
		if (buffer2 == null) {
			buffer2 = new PagedBuffer(64, 24);
		}
		
		int bytesAppended = -1;
 
		try {
			bytesAppended = buffer2.writeFromStream(0L, inputStream, dataSize);
		}
		catch (Exception e) {
			String message = e.getMessage();
			// A message mentioning a receive failure or a connection reset is reported as a
			// BufferException with code 1032; any other failure becomes a general error.
			if (message != null && (message.indexOf("recv failed") != -1 ||
				message.indexOf("Connection reset") != -1)) {
				throw connection.errorFactory.utilException(new BufferException(1032, message, true));
			} else {
				throw connection.errorFactory.generalError(e);
			}
		}
		totalRead += bytesAppended;
	}
	 
	@Override
	protected int fill(byte[] outputArray, int writeIndex, int fillSize) throws ConversionException {
		int fillCount = -1;
		try {
			// buffer2 is created only in readFrom, so readFrom must run before the first fill.
			fillCount = buffer2.readAt(position, outputArray, writeIndex, fillSize);
			position += fillCount;
		}
		catch(BufferException be) {
			throw connection.errorFactory.utilException(be);
		}
		return fillCount;
	 }
	 
	@Override
	protected void skipBytes(int count) throws ConversionException {
		// Skipping only advances the cursor and never touches the paged buffer.
		position += count;
	 }
	
	public void reset() throws ConversionException {
		if (buffer2 != null) {
			try {
				buffer2.clear(true);
				position = 0;
			}
			catch(BufferException be) {
				throw connection.errorFactory.utilException(be);
			}
		}	 
		readPos = writeEnd = 0;
	}

}
