/*
 * Sends a timestamp parameter as its millisecond value, adding the nanosecond count only when it
 * is non-zero, and reads one back from a reply into the receive buffer. The last millis and nanos
 * are kept, so a repeat of both goes out as an unchanged marker. Precision 29 and scale 9 are set
 * at construction.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageWriter;
import com.welrovo.jdbc.ddcloud.base.ParameterValue;
import com.welrovo.jdbc.ddcloud.base.TimestampValue;

import java.io.IOException;
import java.sql.SQLException;

class DDCloudParameterTimestampUTC extends DDCloudParameter {

	private long lastMillis;

	private int lastNanos;

	DDCloudParameterTimestampUTC(DDCloudImplConnection connection) {
		super(connection);
		setPrecision(29);
		setScale(9);
	}

	@Override
	void writeValue(ParameterValue value, MessageWriter messageWriter, DDCloudRequest query) throws SQLException {
		try {
			if (value.isNull()) {
				messageWriter.writeNull();
				lastNull = true;
			} else {

				TimestampValue nextValue = value.getTimestamp(connection.exceptions);
				long nextMillis = nextValue.getMillis();
				int nextNanos = nextValue.getNanos();

				// Both millis and nanos are compared, so a change in either one alone forces a
				// full write.
				if (lastNull || nextMillis != lastMillis || nextNanos != lastNanos) {

					// The length is 8 for the long alone, or 10 + 2 = 12 when the four-byte nanos
					// follow it. For 500 nanoseconds, 12 is written, then the millis, then 500.
					if (nextNanos == 0) {
						messageWriter.writeUnsignedByte(8);
						messageWriter.writeLong(nextMillis);
					} else {
						messageWriter.writeUnsignedByte(10 + 2); 
						messageWriter.writeLong(nextMillis);
						messageWriter.writeInt(nextNanos);
					}

					lastMillis = nextMillis;
					lastNanos = nextNanos;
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
		DDCloudDataTimestampUTC data = new DDCloudDataTimestampUTC(connection.context,
				receiveBuffer.timestampContext);
		data.readFrom(query);
		if (data.isNull()) {
			receiveBuffer.setNull(13);
		} else {
			receiveBuffer.setTimestamp(data.getTimestamp());
		}
	}
};

;
