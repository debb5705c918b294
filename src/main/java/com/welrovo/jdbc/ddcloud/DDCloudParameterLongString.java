/*
 * Sends a character stream parameter inline, encoded through the connection's buffer pool, when it
 * is shorter than chunkLength characters, and through an upload on the request otherwise. Also
 * reads long string data back from a reply. The char buffer comes from the pool once it has been
 * made large enough, so the pool's buffers are reused across calls. The full value is sent on each
 * call, and encoding failures are turned into SQLExceptions.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageWriter;
import com.welrovo.jdbc.ddcloud.base.ParameterValue;
import com.welrovo.jdbc.ddcloud.util.BufferPool;
import com.welrovo.jdbc.ddcloud.util.EncodingException;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

class DDCloudParameterLongString extends DDCloudParameter {

	/**
	 * This is read from the connection's option set. It is both the char buffer size requested and
	 * the inline-versus-upload threshold.
	 */
	final int chunkLength;

	final BufferPool charBufferPool;

	DDCloudParameterLongString(DDCloudImplConnection connection) {
		super(connection);

		// Allocate this set size
		chunkLength = connection.optionSet.getInt(31); // chunk size
		charBufferPool = connection.bufferPool;
	}

	@Override
	void writeValue(ParameterValue value, MessageWriter messageWriter, DDCloudRequest query) throws SQLException {
		try {
			if (value.isNull()) {
				messageWriter.writeNullExtended();
			} else {

				Reader is = value.getCharacterStream(-1, connection.context,
						connection.exceptions);
				// This has to come before getCharBuffer so that the buffer returned can take
				// indexes up to chunkLength, which the read loop writes to.
				charBufferPool.ensureCharCapacity(chunkLength);
				
				char[] cb = charBufferPool.getCharBuffer();
				
				
				int read;
				int total = 0;
				// Reads repeat until end of stream or until chunkLength characters are held,
				// because a Reader may return fewer chars than requested.
				while ((read = is.read(cb, total, this.chunkLength - total)) != -1) {
					total += read;
					if (total >= chunkLength) {
						break;
					}
				}
				if (total < chunkLength) {
					// The byte buffer is sized for the worst case: 1000 chars at 3 bytes per char
					// asks for 3000 bytes. Only encLength of them are then written.
					byte[] bytes = charBufferPool.getByteBuffer(total * charBufferPool.getMaxBytesPerChar());

					int encLength = charBufferPool.encode(cb, 0, total, bytes, 0);

					messageWriter.writeExtendedLength(encLength);
					messageWriter.writeBytes(bytes, 0, encLength);

				} else {
					// Too large for a single chunk: the rest of the reader is uploaded separately
					DDCloudRequest.Upload upload = query.new Upload();
					DDCloudRequest.UploadResult res = upload.uploadChars(cb, total, is);

					// -4 takes the place of a byte length for a value sent through the upload,
					// followed by the result's buffer and length.
					messageWriter.writeExtendedLength(-4);

					res.buffer.writeTo(messageWriter);
					messageWriter.writeInt(res.length);

				}
			}
		} catch (IOException e) {
			throw connection.exceptions.fromIOException(e);
		} catch (EncodingException e) {
			throw connection.exceptions.fromEncodingException(e);
		}

	}

	@Override
	void readValue(DDCloudRequest query, ParameterValue receiveBuffer) throws SQLException {
		DDCloudDataLongString data = new DDCloudDataLongString(connection.context,
				connection, charBufferPool);
		data.readFrom(query);
		if (data.isNull()) {
			receiveBuffer.setNull(10);
		} else {
			receiveBuffer.setString(data.getString(
					2000000000, connection.exceptions));
		}
	}
};
