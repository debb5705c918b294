/*
 * Sends a timestamp parameter as separate date and time fields taken from the value's own getters,
 * not from a calendar, and reads one back from a reply. Each field of the last written value is
 * kept, and a difference in any field or a preceding null triggers a full write; otherwise an
 * unchanged marker is sent. Precision 29 and scale 9 are set at construction.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageWriter;
import com.welrovo.jdbc.ddcloud.base.ParameterValue;
import com.welrovo.jdbc.ddcloud.base.TimestampValue;

import java.io.IOException;
import java.sql.SQLException;

class DDCloudParameterTimestamp extends DDCloudParameter {

	private short lastYear;

	private int lastMonth, lastDay, lastHour, lastMinute, lastSecond, lastNanos;

	DDCloudParameterTimestamp(DDCloudImplConnection connection) {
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
				// The year is narrowed to a short to match the two-byte field written below, and
				// the comparison uses the narrowed value.
				short nextYear = (short) nextValue.getYear();
				int nextMonth = nextValue.getMonth();
				int nextDay = nextValue.getDay();
				int nextHour = nextValue.getHour();
				int nextMin = nextValue.getMinute();
				int nextSec = nextValue.getSecond();
				int nextNanos = nextValue.getNanos();

				if (lastNull || nextYear != lastYear || nextMonth != lastMonth
						|| nextDay != lastDay || nextHour != lastHour || nextMin != lastMinute
						|| nextSec != lastSecond || nextNanos != lastNanos) {

					// The length is 7 for a two-byte year plus five one-byte fields, or 11 when a
					// four-byte nanosecond count is added. A value with 0 nanos leaves that count
					// out.
					if (nextNanos == 0) {
						messageWriter.writeUnsignedByte(7);
					} else {
						messageWriter.writeUnsignedByte(11);
					}
					messageWriter.writeShort(nextYear);
					// getMonth's value is sent plus one, so 0 goes out as 1.
					messageWriter.writeUnsignedByte(nextMonth + 1);
					messageWriter.writeUnsignedByte(nextDay);
					messageWriter.writeUnsignedByte(nextHour);
					messageWriter.writeUnsignedByte(nextMin);
					messageWriter.writeUnsignedByte(nextSec);
					if (nextNanos != 0) {
						messageWriter.writeInt(nextNanos);
					}

					lastYear = nextYear;
					lastMonth = nextMonth;
					lastDay = nextDay;
					lastHour = nextHour;
					lastMinute = nextMin;
					lastSecond = nextSec;
					lastNanos = nextNanos;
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
		DDCloudDataTimestamp data = new DDCloudDataTimestamp(connection.context, receiveBuffer.timestampContext);
		data.readFrom(query);
		if (data.isNull()) {
			receiveBuffer.setNull(13);
		} else {
			receiveBuffer.setTimestamp(data.getTimestamp());
		}
	}
};

;
