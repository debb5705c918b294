/*
 * Sends a binary stream parameter inline when it fits in one chunk and through a separate upload
 * otherwise, and reads binary data back from a reply. writeValue reads up to chunkSize bytes into
 * this object's buffer. A shorter stream is written inline behind an extended length. Otherwise
 * the buffered bytes and the rest of the stream are given to an upload on the request, and the
 * upload result is written. No unchanged marker is used, so each call sends the whole value.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageWriter;
import com.welrovo.jdbc.ddcloud.base.ParameterValue;
import com.welrovo.jdbc.ddcloud.util.BufferPool;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class DDCloudParameterLongBinary extends DDCloudParameter {

	/**
	 * This is read from the connection's option set. It sizes buffer and is also the threshold
	 * between inline and uploaded values.
	 */
	final int chunkSize;

	byte[] buffer;

	final BufferPool bufferPool;

	DDCloudParameterLongBinary(DDCloudImplConnection connection) {
		super(connection);

		// Allocate this set size
		chunkSize = connection.optionSet.getInt(32); // chunk size
		buffer = new byte[chunkSize];
		bufferPool = connection.bufferPool;
	}

	@Override
	void writeValue(ParameterValue value, MessageWriter messageWriter, DDCloudRequest query) throws SQLException {
		try {
			if (value.isNull()) {
				messageWriter.writeNullExtended();
			} else {

				InputStream is = value.getBinaryStream(-1, connection.context,
						connection.exceptions);
				int read;
				int total = 0;
				// A stream may return fewer bytes than asked for, so reads repeat until end of
				// stream or a full buffer. With a chunkSize of 8192 and a 5000-byte stream, total
				// stops at 5000 and the value goes inline.
				while ((read = is.read(buffer, total, this.chunkSize - total)) != -1) {
					total += read;
					if (total >= chunkSize) {
						break;
					}
				}
				// A stream of exactly chunkSize bytes takes the upload path, since it cannot be
				// told apart from a longer one without reading further.
				if (total < chunkSize) {
					messageWriter.writeExtendedLength(total);
					messageWriter.writeBytes(buffer, 0, total);
				} else {
					// Too large for a single chunk: the rest of the stream is uploaded separately
					DDCloudRequest.Upload upload = query.new Upload();
					DDCloudRequest.UploadResult res = upload.uploadBytes(buffer, total, is);

					// -4 is written where a length would go, ahead of the upload result's buffer
					// and its length.
					messageWriter.writeExtendedLength(-4);

					res.buffer.writeTo(messageWriter);
					messageWriter.writeInt(res.length);

				}
			}
		} catch (IOException e) {
			throw connection.exceptions.fromIOException(e);
		}

	}

	@Override
	void readValue(DDCloudRequest query, ParameterValue receiveBuffer) throws SQLException {
		DDCloudDataLongBinary data = new DDCloudDataLongBinary(connection.context, connection,
				bufferPool);
		data.readFrom(query);
		if (data.isNull()) {
			receiveBuffer.setNull(2);
		} else {
			receiveBuffer.setBytes(data.getBytes(2000000000, connection.exceptions));
		}
	}
};
