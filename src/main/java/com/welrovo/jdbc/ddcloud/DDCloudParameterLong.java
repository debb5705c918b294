/*
 * Writes a signed long parameter as a one-byte length of 8 followed by the eight-byte value, or as
 * an unchanged marker when it repeats the last non-null value. Reads a long back from a reply into
 * the receive buffer.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageWriter;
import com.welrovo.jdbc.ddcloud.base.ParameterValue;

import java.io.IOException;
import java.sql.SQLException;

class DDCloudParameterLong extends DDCloudParameter {

	static final int LONG_SIZE = 8;

	private long lastLong;

	DDCloudParameterLong(DDCloudImplConnection connection) {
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
				long nextLong = value.getLong(connection.exceptions);
				// lastNull goes first because lastLong keeps its old value through a null, so
				// matching it alone would not prove the server holds that value.
				if (lastNull || nextLong != lastLong) {
					messageWriter.writeUnsignedByte(LONG_SIZE);
					lastLong = nextLong;
					messageWriter.writeLong(lastLong);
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
		DDCloudDataLong data = new DDCloudDataLong(connection.context);
		data.readFrom(query);
		if (data.isNull()) {
			receiveBuffer.setNull(5);
		} else {
			receiveBuffer.setLong(data.getLong());
		}
	}
};

;
