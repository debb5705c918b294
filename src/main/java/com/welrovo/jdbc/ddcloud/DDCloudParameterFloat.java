/*
 * Writes a float parameter as a one-byte length of 4 followed by the four-byte value, or as an
 * unchanged marker when it matches the last non-null value written. Reads a float back from a
 * reply into the receive buffer.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageWriter;
import com.welrovo.jdbc.ddcloud.base.ParameterValue;

import java.io.IOException;
import java.sql.SQLException;

class DDCloudParameterFloat extends DDCloudParameter {

	static final int FLOAT_SIZE = 4;

	private float lastFloat;

	DDCloudParameterFloat(DDCloudImplConnection connection) {
		super(connection);
	}

	@Override
	void writeValue(ParameterValue value, MessageWriter messageWriter, DDCloudRequest query) throws SQLException {
		try {
			if (value.isNull()) {
				messageWriter.writeNull();
				lastNull = true;
			} else {
				float nextFloat = value.getFloat(connection.exceptions);
				// The != test makes NaN always count as changed, while 0.0f and -0.0f count as the
				// same value.
				if (lastNull || nextFloat != lastFloat) {
					messageWriter.writeUnsignedByte(FLOAT_SIZE);
					messageWriter.writeFloat(nextFloat);
					lastFloat = nextFloat;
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
		DDCloudDataFloat data = new DDCloudDataFloat(connection.context);
		data.readFrom(query);
		if (data.isNull()) {
			receiveBuffer.setNull(6);
		} else {
			receiveBuffer.setFloat(data.getFloat());
		}
	}
};

;
