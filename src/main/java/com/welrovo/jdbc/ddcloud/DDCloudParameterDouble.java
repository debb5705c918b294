/*
 * Writes a double parameter as a one-byte length of 8 followed by the eight-byte value, or as an
 * unchanged marker when it matches the last non-null value written. Reads a double back from a
 * reply into the receive buffer.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageWriter;
import com.welrovo.jdbc.ddcloud.base.ParameterValue;

import java.io.IOException;
import java.sql.SQLException;

class DDCloudParameterDouble extends DDCloudParameter {

	static final int DOUBLE_SIZE = 8;

	private double lastDouble;

	DDCloudParameterDouble(DDCloudImplConnection connection) {
		super(connection);
	}

	@Override
	void writeValue(ParameterValue value, MessageWriter messageWriter, DDCloudRequest query) throws SQLException {
		try {
			if (value.isNull()) {
				messageWriter.writeNull();
				lastNull = true;
			} else {
				double nextDouble = value.getDouble(connection.exceptions);
				// Because the test uses !=, NaN never equals itself and is always written in full,
				// while -0.0 after 0.0 compares equal and goes out as unchanged.
				if (lastNull || nextDouble != lastDouble) {
					messageWriter.writeUnsignedByte(DOUBLE_SIZE);
					messageWriter.writeDouble(nextDouble);
					lastDouble = nextDouble;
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
		DDCloudDataDouble data = new DDCloudDataDouble(connection.context);
		data.readFrom(query);
		if (data.isNull()) {
			receiveBuffer.setNull(7);
		} else {
			receiveBuffer.setDouble(data.getDouble());
		}
	}
};

;
