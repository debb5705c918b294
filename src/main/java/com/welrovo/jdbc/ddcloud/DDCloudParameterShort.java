/*
 * Writes a signed short parameter as a one-byte length of 2 followed by the two-byte value, or as
 * an unchanged marker when it repeats the last non-null value. Reads a short back from a reply
 * into the receive buffer.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageWriter;
import com.welrovo.jdbc.ddcloud.base.ParameterValue;

import java.io.IOException;
import java.sql.SQLException;

class DDCloudParameterShort extends DDCloudParameter {

	static final int SHORT_SIZE = 2;

	private short lastShort;

	DDCloudParameterShort(DDCloudImplConnection connection) {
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
				short nextShort = value.getShort(connection.exceptions);
				// lastNull is checked before the value because lastShort is left stale by a null
				// write, so matching it is only meaningful after a non-null write.
				if (lastNull || nextShort != lastShort) {
					messageWriter.writeUnsignedByte(SHORT_SIZE);
					messageWriter.writeShort(nextShort);
					lastShort = nextShort;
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
		DDCloudDataShort data = new DDCloudDataShort(connection.context);
		data.readFrom(query);
		if (data.isNull()) {
			receiveBuffer.setNull(3);
		} else {
			receiveBuffer.setShort(data.getShort());
		}
	}
};
