/*
 * Decodes an 8-byte value holding a day count and a time count into a date-time, built on the
 * caller's calendar template or a new GregorianCalendar.
 */
package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

public class RefHandler extends BinaryBaseValue {
	
	private static String footprint = "$Revision$";
	
	RefHandler() {
		super(3);
		this.columnType = 104;
	}
	
	@Override
	protected DateTimeValue toDateTime(java.util.Calendar calendarTemplate)  throws SQLException {
		//前4字节为自1900年起的天数，后4字节为当日以1/300秒计的时间
		byte[] bytes = this.bytes;
		int dayOffset = bytes[3] & 0xFF
				| (bytes[2] & 0xFF) << 8
				| (bytes[1] & 0xFF) << 16
				| bytes[0] << 24;
		int offset = bytes[7] & 0xFF
				| (bytes[6] & 0xFF) << 8
				| (bytes[5] & 0xFF) << 16
				| bytes[4] << 24;
		int seconds = offset / 300;
		// Each 1/300 s tick is 10/3 ms: offset 301 gives 1 second, remainder 1, 3 ms, 3,000,000
		// nanos.
		int millis = (offset - (seconds * 300)) * 10 / 3;
		int nanos = millis * 1000000;

		// DAY_OF_MONTH is 1-based, so a day count of 0 lands on January 1, 1900, and larger counts
		// roll into later months.
		dayOffset += 1;

		//从头构建一个日期
		java.util.Calendar result;
		if (calendarTemplate == null) { result = new java.util.GregorianCalendar(); }
		else { result = (java.util.Calendar)calendarTemplate.clone(); }
		result.clear();
		result.set(java.util.Calendar.YEAR, 1900);
		result.set(java.util.Calendar.DAY_OF_MONTH, dayOffset);
		result.set(java.util.Calendar.SECOND, seconds);
		return new DateTimeValue(result, nanos);
	}	
}
