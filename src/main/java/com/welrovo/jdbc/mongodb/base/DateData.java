package com.welrovo.jdbc.mongodb.base;

/**
 * Value handler of type id 11 (DATE); the date and time handling comes from TimestampData.
 */
public class DateData extends TimestampData {
	public DateData() {
		super();
		// Set after super(), so it replaces any type id the superclass constructor set.
		columnType = 11;
	}
}
