/*
 * Decodes an 8-byte big-endian microsecond count into a date-time by placing its whole days and
 * seconds of the day on a proleptic Gregorian calendar counted from January of year 0. The fields
 * are then copied into the caller's calendar or a new one; readMicros is shared with
 * IntervalHandler.
 */
package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

public class BooleanHandler extends BinaryBaseValue {
	
	private static String footprint = "$Revision$";
	
	static final int MICROS_PER_SECOND = 1000 * 1000;
	static final long MICROS_PER_DAY = 86400000000L;	
	static final java.util.Date MIN_DATE = new java.util.Date(Long.MIN_VALUE);

	BooleanHandler () 
	{
		super(6);
		this.columnType = 118;
	}

	@Override
	protected DateTimeValue toDateTime(java.util.Calendar calendarTemplate)  throws SQLException
	{
		// E.g. micros 90,000,000,500 gives days 1, offset 3,600,000,500, seconds 3600 and nanos
		// 500 * 1000 = 500,000, so the day field is 2 and the second field 3600.
		long micros = readMicros(this.bytes);
		int  days = (int)(micros / MICROS_PER_DAY);	
		long offset = micros % MICROS_PER_DAY;
		int  seconds = (int)(offset / MICROS_PER_SECOND);	
		int  nanos = (int)(offset % MICROS_PER_SECOND) * 1000;	

		java.util.GregorianCalendar calendar
		= (java.util.GregorianCalendar)this.connection.gregorianCalendar;
		// The calendar belongs to the connection and is reused, so clear() removes fields left by
		// earlier calls. days + 1 is used because DAY_OF_MONTH starts at 1, and the lenient
		// calendar rolls large day and second counts into later months and hours.
		calendar.clear();
		//使用纯格里高利历
		calendar.setGregorianChange(MIN_DATE);
		//以第0年1月为起点，按天数和秒数定位
		calendar.set(0, 0, days + 1, 0, 0, seconds);
		
		//将各字段复制到调用方提供的日历
		java.util.Calendar result;
		// Cloning the template keeps its time zone and other settings; only the six fields are
		// copied, and the nanoseconds travel separately in DateTimeValue.
		if (calendarTemplate == null) { result = new java.util.GregorianCalendar(); }
		else { result = (java.util.Calendar)calendarTemplate.clone(); }
		result.clear();
		result.set(java.util.Calendar.YEAR, calendar.get(java.util.Calendar.YEAR));
		result.set(java.util.Calendar.MONTH, calendar.get(java.util.Calendar.MONTH));
		result.set(java.util.Calendar.DAY_OF_MONTH, calendar.get(java.util.Calendar.DAY_OF_MONTH));
		result.set(java.util.Calendar.HOUR_OF_DAY, calendar.get(java.util.Calendar.HOUR_OF_DAY));
		result.set(java.util.Calendar.MINUTE, calendar.get(java.util.Calendar.MINUTE));
		result.set(java.util.Calendar.SECOND, calendar.get(java.util.Calendar.SECOND));	
		return new DateTimeValue(result, nanos);
	}	
	
	/**
	 * Bytes 0 to 3 form the high 32 bits, keeping the sign of byte 0, and bytes 4 to 7 the low 32
	 * bits, masked to unsigned; e.g. 00 00 00 00 00 0F 42 40 gives 1,000,000.
	 */
	static long readMicros(byte[] bytes) {
		return (((bytes[7] & 0xFF) + ((bytes[6] & 0xFF) << 8) +
				((bytes[5] & 0xFF) << 16) + (bytes[4] << 24)) & 0xFFFFFFFFL) +
		((long)((bytes[3] & 0xFF) + ((bytes[2] & 0xFF) << 8) +
				((bytes[1] & 0xFF) << 16) + (bytes[0] << 24)) << 32);
	}	
}
