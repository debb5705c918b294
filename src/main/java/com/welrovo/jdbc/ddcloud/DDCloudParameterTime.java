/*
 * Sends a time parameter as hour, minute and second computed in the connection's client calendar,
 * and reads a time back from a reply. The last Time and the client zone in force at that write are
 * kept. A value goes out in full only when either of them differs or the previous write was null.
 * Anything below the second is not sent.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageWriter;
import com.welrovo.jdbc.ddcloud.base.ParameterValue;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.TimeZone;

class DDCloudParameterTime extends DDCloudParameter {

	static final int TIME_SIZE = 3;

	// Last written value, together with the time zone it was written in
	private Time lastTimeValue;

	/**
	 * This is kept so that a change of client zone forces a resend even when the Time is equal,
	 * since the hour could then differ.
	 */
	private TimeZone lastTimeZone;

	DDCloudParameterTime(DDCloudImplConnection connection) {
		super(connection);
	}

	@Override
	void writeValue(ParameterValue value, MessageWriter messageWriter, DDCloudRequest query) throws SQLException {
		try {
			if (value.isNull()) {
				messageWriter.writeNull();
				lastNull = true;
			} else {
				Time nextTime = value.getTime(connection.exceptions);
				

				// The time of day is taken in the client calendar's time zone.
				Calendar clientCalendar = connection.getClientCalendar();
				TimeZone currentTimeZone = clientCalendar.getTimeZone();

				// Time.equals compares milliseconds, so two times in the same second but with
				// different milliseconds are both written in full, even though they encode alike.
				if (lastNull || !nextTime.equals(lastTimeValue)
						|| !currentTimeZone.equals(lastTimeZone)) {

					clientCalendar.setTimeInMillis(nextTime.getTime());

					// Three bytes follow. For 13:45:07 in the client zone they are 13, 45 and 7,
					// with the hour running from 0 to 23.
					messageWriter.writeUnsignedByte(TIME_SIZE);

					messageWriter.writeUnsignedByte((clientCalendar.get(Calendar.HOUR_OF_DAY)));
					messageWriter.writeUnsignedByte((clientCalendar.get(Calendar.MINUTE)));
					messageWriter.writeUnsignedByte((clientCalendar.get(Calendar.SECOND)));

					lastTimeValue = nextTime;
					lastTimeZone = currentTimeZone;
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
		DDCloudDataTime data = new DDCloudDataTime(connection.context);
		data.readFrom(query);
		if (data.isNull()) {
			receiveBuffer.setNull(12);
		} else {
			receiveBuffer.setTime(data.getTime());
		}
	}
};
