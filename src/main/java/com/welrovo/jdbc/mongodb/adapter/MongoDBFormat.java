/*
 * Turns a 64-bit timestamp into text or a data element, in a style picked by an integer format
 * type that the public constructor reads from the session's TimestampFormat option. Most styles
 * split the value into its upper and lower 32 bits and print them as two numbers; type 1 keeps the
 * whole long.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataElement;
import com.welrovo.jdbc.mongodb.phoenix.api.data.ElementFactory;

import java.text.SimpleDateFormat;

public class MongoDBFormat {
	private final int formatType;
	private final boolean timestampAsLong;
	private final SimpleDateFormat dateFormat;

	public MongoDBFormat(MongoDBSession session) {
		this(session.getConfigOptions().getInteger("TimestampFormat").intValue());
	}

	MongoDBFormat(int formatType) {
		this.formatType = formatType;
		this.timestampAsLong = (formatType == 1);
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		this.dateFormat.setTimeZone(StringUtils.UTC);
	}

	public String formatTimestamp(long value) {
		// Example: 0x0000000500000002 splits into high 5 and low 2, so type 2 prints "Timestamp(5,
		// 2)". Type 4 treats high as seconds and scales it to milliseconds for the UTC date
		// format.
		int high = (int) (value >> 32);
		int low = (int) (value & 0xFFFFFFFFL);
		switch (formatType) {
		case 1:
			return Long.toString(value);
		case 2:
			return String.format("Timestamp(%d, %d)", high, low);
		case 3:
			return String.format("{\"t\":%d, \"i\":%d}", high, low);
		case 4:
			return String.format("%s, %d", dateFormat.format(high * 1000L), low);
		default:
			return String.format("%016X", Long.reverseBytes(value));
		}
	}

	public DataElement formatTimestamp(String name, long value) {
		if (formatType == 1)
			return ElementFactory.INSTANCE.ofLong(name, value);
		return ElementFactory.INSTANCE.ofString(name, formatTimestamp(value));
	}

	public boolean isTimestampLong() {
		return timestampAsLong;
	}
}
