/*
 * Writes a string parameter through the writer's own string encoding and reads a string back from
 * a reply into the receive buffer. Nulls and repeats use the extended null and unchanged markers.
 * The last non-null string is kept, so an equal value is not sent again.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageWriter;
import com.welrovo.jdbc.ddcloud.base.ParameterValue;
import com.welrovo.jdbc.ddcloud.util.BufferPool;

import java.io.IOException;
import java.sql.SQLException;

class DDCloudParameterString extends DDCloudParameter {

	private String lastString;

	private final BufferPool bufferPool;

	DDCloudParameterString(DDCloudImplConnection connection) {
		super(connection);
		bufferPool = connection.bufferPool;
	}

	@Override
	void writeValue(ParameterValue value, MessageWriter messageWriter, DDCloudRequest query) throws SQLException {
		try {
			if (value.isNull()) {
				messageWriter.writeNullExtended();
				lastNull = true;
			} else {
				String nextString = value.getString(-1, connection.exceptions);
				// Testing lastNull first keeps lastString from being read after a null. The length
				// comparison is a quick reject before the full equals.
				if (lastNull
						|| (nextString.length() != lastString.length() || !nextString
								.equals(lastString))) {

					messageWriter.writeString(nextString);
					lastString = nextString;
					lastNull = false;
				} else {
					messageWriter.writeUnchangedExtended();
				}
			}
		} catch (IOException e) {
			throw connection.exceptions.fromIOException(e);
		}
	}

	@Override
	void readValue(DDCloudRequest query, ParameterValue receiveBuffer) throws SQLException {
		// The receive buffer's maximum length and the shared buffer pool are given to the data
		// object that decodes the string.
		DDCloudDataString data = new DDCloudDataString(connection.context, receiveBuffer.getMaxLength(),
				bufferPool);
		data.readFrom(query);
		receiveBuffer.setString(data.getString());
	}
};
