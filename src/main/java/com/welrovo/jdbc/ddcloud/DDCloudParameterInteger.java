/*
 * Writes a signed int parameter as a one-byte length of 4 followed by the four-byte value, or as
 * an unchanged marker when it repeats the last non-null value. Reads an int back from a reply into
 * the receive buffer.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageWriter;
import com.welrovo.jdbc.ddcloud.base.ParameterValue;

import java.io.IOException;
import java.sql.SQLException;

class DDCloudParameterInteger extends DDCloudParameter {

	static final int INT_SIZE = 4;

	private int lastInt;

	DDCloudParameterInteger(DDCloudImplConnection connection) {
		super(connection);
		setSigned(true);
	}

	@Override
	void writeValue(ParameterValue value, MessageWriter messageWriter, DDCloudRequest query) throws SQLException {
		try {
			if (value.isNull()) {
				messageWriter.writeNull();
				lastNull = true;
			} else {
				int nextInt = value.getInt(connection.exceptions);
				// lastNull is tested first because lastInt is stale after a null, so a 0 that
				// follows a null is still written in full.
				if (lastNull || nextInt != lastInt) {
					messageWriter.writeUnsignedByte(INT_SIZE);
					messageWriter.writeInt(nextInt);
					lastInt = nextInt;
					lastNull = false;
				} else {
					messageWriter.writeUnchanged();
				}
			}
		} catch (IOException e) {
			throw connection.exceptions.fromIOException(e);
		}
	}

	@Override
	void readValue(DDCloudRequest query, ParameterValue receiveBuffer) throws SQLException {
		DDCloudDataInteger data = new DDCloudDataInteger(connection.context);
		data.readFrom(query);
		if (data.isNull()) {
			receiveBuffer.setNull(4);
		} else {
			receiveBuffer.setInt(data.getInt());
		}
	}
};

;
