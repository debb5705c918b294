/*
 * Turns the same 8-byte microsecond count into a date-time that many seconds after the start of
 * January 1, 1970, in the default time zone.
 */
package com.welrovo.jdbc.mongodb.base;

public class IntervalHandler extends BinaryDateTimeValue 
{

	IntervalHandler (int annotation)
	{
		this.columnType = annotation;
		this.timestampMode = (annotation == 120);
	}


	@Override
	public DateTimeValue getDateTimeValue () 
	{
		long micros = BooleanHandler.readMicros(this.bytes);
		int  seconds = 0;
		int  nanos = 0;
		// E.g. 2,500,000 micros gives 2 seconds and 500,000,000 nanos.
		if (micros != 0) {
			seconds = (int)(micros / BooleanHandler.MICROS_PER_SECOND);	
			nanos = (int)(micros % BooleanHandler.MICROS_PER_SECOND) * 1000;	
		}

		java.util.GregorianCalendar gc = new java.util.GregorianCalendar();
		gc.clear();
		gc.set(gc.YEAR, 1970);
		gc.set(gc.DAY_OF_MONTH, 1);
		gc.set(gc.SECOND, seconds);
		return new DateTimeValue(gc, nanos);
	}	
}
