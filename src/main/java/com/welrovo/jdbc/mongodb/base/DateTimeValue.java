package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.DigitWriter;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Holds a date and time as separate fields in Calendar's convention, so month is zero-based. The
 * fraction is kept as nanoseconds, and the epoch milliseconds are cached in millis.
 */
public class DateTimeValue
{
    private static String	footprint		= "$Revision$";

    int			year;

    int			month;

    int			day;

    int			hour;

    int			minute;

    int			second;

    /**
     * -1 means the milliseconds are not yet known. getMillis, formatTo and toTimeString compute
     * them from the fields and then cache them.
     */
    long		millis				= -1;

    int			nanos;

    int			era					= GregorianCalendar.AD;

    static String	parseErrorMessage	= null;

    static String	rangeErrorMessage	= null;

    /**
     * Splits the Timestamp into fields as seen in resultCal's time zone. A null calendar falls
     * back to a default GregorianCalendar.
     */
    public DateTimeValue(Timestamp t, Calendar resultCal)
    {
	Calendar c = resultCal;
	if (resultCal == null)
	    c = new GregorianCalendar();
	else
	{
	    // Clone the calendar so setTime does not change the caller's calendar.
	    c = (Calendar) resultCal.clone();
	    c.clear();
	}

	/* Set the calendar to the instance's date and time */
	c.setTime(t);
	millis = c.getTimeInMillis();
	this.year = c.get(Calendar.YEAR);
	this.month = c.get(Calendar.MONTH);
	this.day = c.get(Calendar.DAY_OF_MONTH);
	this.hour = c.get(Calendar.HOUR_OF_DAY);
	this.minute = c.get(Calendar.MINUTE);
	this.second = c.get(Calendar.SECOND);
	// Calendar keeps only milliseconds, so the full fraction is taken from the Timestamp itself.
	this.nanos = t.getNanos();
	this.era = c.get(Calendar.ERA);

    }

    /**
     * Expects a calendar whose fields are already set. The fraction is stored as nanos unchanged.
     */
    public DateTimeValue(Calendar c, int fraction)
    {
	this.era = c.get(Calendar.ERA);
	this.year = c.get(Calendar.YEAR);
	this.month = c.get(Calendar.MONTH);
	this.day = c.get(Calendar.DAY_OF_MONTH);
	this.hour = c.get(Calendar.HOUR_OF_DAY);
	this.minute = c.get(Calendar.MINUTE);
	this.second = c.get(Calendar.SECOND);
	this.nanos = fraction;
	this.millis = c.getTimeInMillis();
    }

    /**
     * Checks ranges only. Month is zero-based (0-11). Day is checked against 1-31, not against the
     * month's length. Seconds go to 59, and nanos are bounded only below. A year of 0 passes.
     */
    public static void validateFields(int y, int m, int d, int hr, int mi, int s, int nanos) throws SQLException
    {
	if (y < 0)
	    throw new SQLException(rangeErrorMessage, "HY000");

	if (m < 0 || m > 11)
	    throw new SQLException(rangeErrorMessage, "HY000");

	if (d < 1 || d > 31)
	    throw new SQLException(rangeErrorMessage, "HY000");

	if (hr < 0 || hr > 23)
	    throw new SQLException(rangeErrorMessage, "HY000");

	if (mi < 0 || mi > 59)
	    throw new SQLException(rangeErrorMessage, "HY000");

	if (s < 0 || s > 59)
	    throw new SQLException(rangeErrorMessage, "HY000");

	if (nanos < 0)
	    throw new SQLException(rangeErrorMessage, "HY000");
    }

    /**
     * millis stays -1 here and is computed on first use.
     */
    public DateTimeValue(int y, int m, int d, int hr, int mi, int s, int f) throws SQLException
    {
	validateFields(y, m, d, hr, mi, s, f);

	year = y;
	month = m;
	day = d;
	hour = hr;
	minute = mi;
	second = s;
	nanos = f;
    }

    /**
     * With a calendar, the fields pass through a lenient clone. For example, month 12 becomes
     * month 0 of the next year, and millis is fixed in that calendar's zone. Without one, the raw
     * fields are kept unchecked.
     */
    public DateTimeValue(int y, int m, int d, int hr, int mi, int s, int f, Calendar resultCal)
    {
	nanos = f;
	if (resultCal == null)
	{
	    year = y;
	    month = m;
	    day = d;
	    hour = hr;
	    minute = mi;
	    second = s;
	}
	else
	{
	    Calendar tmpCal = (Calendar) resultCal.clone();
	    // set() leaves MILLISECOND alone, so clearing stops the clone's current milliseconds from
	    // leaking into millis.
	    tmpCal.clear();
	    tmpCal.set(y, m, d, hr, mi, s);

	    year = tmpCal.get(Calendar.YEAR);
	    month = tmpCal.get(Calendar.MONTH);
	    day = tmpCal.get(Calendar.DAY_OF_MONTH);
	    hour = tmpCal.get(Calendar.HOUR_OF_DAY);
	    minute = tmpCal.get(Calendar.MINUTE);
	    second = tmpCal.get(Calendar.SECOND);
	    millis = tmpCal.getTimeInMillis();
	}
    }

    /**
     * Same as the previous constructor, but with an explicit era sc.
     */
    public DateTimeValue(int y, int m, int d, int hr, int mi, int s, int f, int sc, Calendar resultCal)
    {
	this.nanos = f;
	this.era = sc;
	if (resultCal == null)
	{
	    this.year = y;
	    this.month = m;
	    this.day = d;
	    this.hour = hr;
	    this.minute = mi;
	    this.second = s;
	}
	else
	{
	    Calendar tmpCal = (Calendar) resultCal.clone();
	    tmpCal.clear();
	    tmpCal.set(y, m, d, hr, mi, s);

	    year = tmpCal.get(Calendar.YEAR);
	    month = tmpCal.get(Calendar.MONTH);
	    day = tmpCal.get(Calendar.DAY_OF_MONTH);
	    hour = tmpCal.get(Calendar.HOUR_OF_DAY);
	    minute = tmpCal.get(Calendar.MINUTE);
	    second = tmpCal.get(Calendar.SECOND);
	    // The era is applied after the fields were read back, so it affects millis but not the
	    // stored fields.
	    tmpCal.set(Calendar.ERA, sc);
	    millis = tmpCal.getTimeInMillis();
	}
    }

    /**
     * timeTicks is milliseconds after midnight. For example, 3,723,004 gives hour 1, minute 2,
     * second 3 and nanos 4,000,000. The hour is not wrapped at 24.
     */
    public DateTimeValue(int y, int m, int d, long timeTicks)
    {
	this.year = y;
	this.month = m;
	this.day = d;

	this.hour = (int) (timeTicks / 1000 / 60 / 60);
	this.minute = (int) (timeTicks / 1000 / 60 % 60);
	this.second = (int) (timeTicks / 1000 % 60);
	this.nanos = (int) (timeTicks % 1000 * 1000000);
    }

    /** Same as toTimestamp. */
    public Timestamp toSqlTimestamp()
    {
	return toTimestamp();
    }

    Timestamp toTimestamp()
    {
	Timestamp ts = new Timestamp(getMillis());
	// setNanos replaces the whole sub-second part, so the stored nanos win over any milliseconds
	// in millis.
	ts.setNanos(nanos);
	return ts;
    }

    public long getMillis()
    {
	if (millis == -1)
	{
	    // Built in the default time zone, with milliseconds at zero.
	    Calendar c = new GregorianCalendar(year, month, day, hour, minute, second);
	    c.set(Calendar.ERA, era);
	    /* set the timestamp in milliseconds for the next request */
	    this.millis = c.getTimeInMillis();
	}
	return millis;
    }

    public int getYear()
    {
	return year;
    }

    public int getYearOffset()
    {
	return (year - 1900);
    }

    public int getMonth()
    {
	return month;
    }

    public int getDay()
    {
	return day;
    }

    public int getHour()
    {
	return hour;
    }

    public int getMinute()
    {
	return minute;
    }

    public int getSecond()
    {
	return second;
    }

    public int getNanos()
    {
	return nanos;
    }

    public int getEra()
    {
	return era;
    }

    @Override
    public String toString()
    {
	// Scale -1 keeps the fraction with its trailing zeros removed.
	return formatTo(new char[30], -1);
    }

    public String toString(int columnScale)
    {
	return formatTo(new char[30], columnScale);
    }

    //Rebuilds the string from the fields.
    //0 strips out fractions.
    // -1 keeps the fraction digits without trailing zeroes
    public String formatTo(char[] buffer, int columnScale)
    {
	//If we do not have the millis then recreate from fields and reset millis & fields
	if (millis == -1)
	{
	    // A lenient calendar normalizes fields that were stored without a range check before they
	    // are printed. The era is set before the first get so that it takes part in the recompute.
	    Calendar c = new GregorianCalendar(year, month, day, hour, minute, second);
	    c.set(Calendar.ERA, era); //apply the stored era
	    /* refresh field values */
	    this.year = c.get(Calendar.YEAR);
	    this.month = c.get(Calendar.MONTH);
	    this.day = c.get(Calendar.DAY_OF_MONTH);
	    this.hour = c.get(Calendar.HOUR_OF_DAY);
	    this.minute = c.get(Calendar.MINUTE);
	    this.second = c.get(Calendar.SECOND);
	    /* set the timestamp in milliseconds for the next request */
	    this.millis = c.getTimeInMillis();
	}
	int bufLen = 0;

	int year = this.getYear();

	int yearWidth = 4;
	// The width is 4 up to year 9999, 5 up to 99999, and 6 above that.
	if (year > 99999)
	    yearWidth = 6;
	else if (year > 9999)
	    yearWidth = 5;

	bufLen = DigitWriter.writeDigits(buffer, bufLen, year, yearWidth);

	buffer[bufLen++] = '-';

	// Month is stored zero-based.
	bufLen = DigitWriter.writeTwoDigits(buffer, bufLen, this.getMonth() + 1);

	buffer[bufLen++] = '-';

	bufLen = DigitWriter.writeTwoDigits(buffer, bufLen, this.getDay());

	buffer[bufLen++] = ' ';

	bufLen = DigitWriter.writeTwoDigits(buffer, bufLen, this.getHour());

	buffer[bufLen++] = ':';

	bufLen = DigitWriter.writeTwoDigits(buffer, bufLen, this.getMinute());

	buffer[bufLen++] = ':';

	bufLen = DigitWriter.writeTwoDigits(buffer, bufLen, this.getSecond());

	int nanos = this.getNanos();
	// With nanos 0, scale n > 0 prints n zeros and scales 0 and -1 print nothing. Otherwise scale
	// n keeps the first n of the nine digits without rounding, so 123,456,789 at scale 3 gives
	// ".123". Scale -1 trims zeros, so 120,000,000 gives ".12".
	if (nanos == 0)
	{
	    if (columnScale > 0)
	    {
		buffer[bufLen++] = '.';
		for (int i = 0; i < columnScale; i++)
		{
		    buffer[bufLen++] = '0';
		}
	    }
	}
	else if (columnScale != 0)
	{
	    buffer[bufLen++] = '.';

	    bufLen = DigitWriter.writeDigits(buffer, bufLen, nanos, 9);

	    // The trim loop stops because nonzero nanos guarantee a nonzero digit.
	    if (columnScale == -1)
	    {
		// discard the trailing zeroes of the fraction
		while (buffer[bufLen - 1] == '0')
		    bufLen--;
	    }
	    else
		bufLen -= 9 - columnScale;
	}

	return new String(buffer, 0, bufLen);
    }

    /* Builds the time string from the fields.
     */
    public String toTimeString()
    {
	/* If we do not have the millis then recreate from fields and reset millis/fields */
	if (millis == -1)
	{
	    // Uses the same normalize-and-cache step as formatTo.
	    Calendar c = new GregorianCalendar(year, month, day, hour, minute, second);
	    c.set(Calendar.ERA, era); //apply the stored era
	    /* refresh field values */
	    this.year = c.get(Calendar.YEAR);
	    this.month = c.get(Calendar.MONTH);
	    this.day = c.get(Calendar.DAY_OF_MONTH);
	    this.hour = c.get(Calendar.HOUR_OF_DAY);
	    this.minute = c.get(Calendar.MINUTE);
	    this.second = c.get(Calendar.SECOND);
	    /* set the timestamp in milliseconds for the next request */
	    this.millis = c.getTimeInMillis();
	}

	char[] buffer = new char[30];
	int bufLen = 0;
	bufLen = DigitWriter.writeDigits(buffer, bufLen, this.getHour(), 2);

	buffer[bufLen++] = ':';

	bufLen = DigitWriter.writeDigits(buffer, bufLen, this.getMinute(), 2);

	buffer[bufLen++] = ':';

	bufLen = DigitWriter.writeDigits(buffer, bufLen, this.getSecond(), 2);

	int nanos = this.getNanos();
	// There is no scale here. A positive fraction is printed with its trailing zeros trimmed, so
	// 500,000,000 gives ".5".
	if (nanos > 0)
	{
	    buffer[bufLen++] = '.';

	    bufLen = DigitWriter.writeDigits(buffer, bufLen, nanos, 9);

	    while (buffer[bufLen - 1] == '0')
		bufLen--;
	}

	return new String(buffer, 0, bufLen);
    }

    /**
     * Needs a space after a non-empty date part. A leading space or no space is rejected, and the
     * input is not trimmed.
     */
    public static DateTimeValue parseDateTime(String dateTime) throws SQLException
    {
	// split timestamp into date and time parts at the first space
	int delimInd = dateTime.indexOf(' ');
	if (delimInd > 0)
	    return parseParts(dateTime.substring(0, delimInd), dateTime.substring(delimInd + 1), 0);

	throw new SQLException(parseErrorMessage, "HY000");
    }

    /**
     * A space splits the date from the time. Without one, a '-' means date only and a ':' means
     * time only. The missing date follows the connection's date default mode.
     */
    public static DateTimeValue parseWithConnection(String textValue, BaseConnection c) throws SQLException
    {
	String date;
	String time;
	String trimmable = textValue.trim();

	// determine where is the delimiter between date and time
	int delimInd = trimmable.indexOf(' ');

	// split timestamp into date and time parts
	if (delimInd > 0)
	{
	    date = trimmable.substring(0, delimInd);
	    time = trimmable.substring(delimInd + 1);
	}
	else
	{
	    // timestamp is either date or time, and the other should be defaulted
	    delimInd = trimmable.indexOf('-');
	    if (delimInd != -1)
	    {
		date = trimmable;
		time = null;
	    }
	    else
	    {
		delimInd = trimmable.indexOf(':');
		if (delimInd != -1)
		{
		    date = null;
		    time = trimmable;
		}
		else
		    throw new SQLException(parseErrorMessage, "HY000");
	    }

	}
	return parseParts(date, time, c.getDateDefaultMode());
    }

    /**
     * Parses "y-m-d" and "h:m:s[.f]". The month text is one-based and stored zero-based. Missing
     * time fields are zero.
     */
    public static DateTimeValue parseParts(String date, String time, int datePart) throws SQLException
    {
	int iYear, iMonth, iDay, iHour, iMinute, iSecond, iNanos;
	iSecond = iMinute = iHour = 0;
	iNanos = 0;
	String nanos = "000000000";

	// determine where is the delimiter between year and month
	if (date == null)
	{
	    // 2 takes today's date as the default date part
	    if (datePart == 2)
	    {
		// The deprecated Date getters give the year minus 1900 and a zero-based month, in the
		// default time zone.
		Date today = new Date(System.currentTimeMillis());
		iYear = today.getYear() + 1900;
		iMonth = today.getMonth();
		iDay = today.getDate();
	    }
	    else //default date part to 1970-01-01
	    {
		iYear = 1970;
		iMonth = 0;
		iDay = 1;
	    }
	}
	else
	{
	    int delimInd = date.indexOf('-');
	    int delimInd2 = date.indexOf('-', delimInd + 1);
	    // A date is accepted only with a non-empty year, a second '-' and at least one character
	    // after it. A leading '-' is rejected.
	    Boolean valid = (delimInd > 0) & (delimInd2 > 0) & (delimInd2 < date.length() - 1);

	    if (valid)
	    {
		// split date into year, month and day

		iYear = Integer.parseInt(date.substring(0, delimInd));
		iMonth = Integer.parseInt(date.substring(delimInd + 1, delimInd2)) - 1;
		iDay = Integer.parseInt(date.substring(delimInd2 + 1));
	    }
	    else
		throw new SQLException(parseErrorMessage, "HY000");
	}

	if (time == null)
	{
	    // nothing leave as default time
	}
	else
	{
	    int delimInd = time.indexOf(':');
	    int delimInd2 = time.indexOf(':', delimInd + 1);
	    // The dot is searched for only after the second colon.
	    int delimInd3 = time.indexOf('.', delimInd2 + 1);

	    Boolean valid = (delimInd > 0) & (delimInd2 > 0) & (delimInd2 < time.length() - 1);
	    if (valid)
	    {
		// split time into hour, minute and second

		iHour = Integer.parseInt(time.substring(0, delimInd));
		iMinute = Integer.parseInt(time.substring(delimInd + 1, delimInd2));

		// if there are fractional seconds, split them too.
		valid = (delimInd3 > 0) & (delimInd3 < time.length() - 1);
		if (valid)
		{
		    iSecond = Integer.parseInt(time.substring(delimInd2 + 1, delimInd3));
		    nanos = time.substring(delimInd3 + 1);
		    // The fraction may have at most nine characters and must start with a digit, which
		    // keeps parseInt from accepting a sign. It is right-padded to nine digits, so "25"
		    // gives 250,000,000.
		    if (nanos.length() > 9)
			throw new SQLException(parseErrorMessage, "HY000");
		    else if (!Character.isDigit(nanos.charAt(0)))
			throw new SQLException(parseErrorMessage, "HY000");
		    iNanos = Integer.parseInt(nanos + "000000000".substring(0, 9 - nanos.length()));
		}
		else
		{
		    if (delimInd3 > 0)
			throw new SQLException(parseErrorMessage, "HY000");
		    else
			iSecond = Integer.parseInt(time.substring(delimInd2 + 1));
		}
	    }
	    else
		throw new SQLException(parseErrorMessage, "HY000");
	}

	// A null calendar keeps the parsed fields as they are, without a range check.
	return new DateTimeValue(iYear, iMonth, iDay, iHour, iMinute, iSecond, iNanos, null);
    }

    static DateTimeValue fromDateTime(DateTimeValue value, Calendar sessionCalendar)
    {
	// always clone the calendar, since it may modify it.
	Calendar c = (Calendar) sessionCalendar.clone();
	int year = value.getYear();
	int month = value.getMonth();
	int day = value.getDay();
	int hour = value.getHour();
	int minute = value.getMinute();
	int seconds = value.getSecond();
	int nanos = value.getNanos();

	// Clearing stops the clone's current milliseconds from leaking into the result.
	c.clear();
	c.set(year, month, day, hour, minute, seconds);
	// The era is set last. The nanos are carried over unchanged.
	c.set(Calendar.ERA, value.getEra()); //apply the stored era

	return new DateTimeValue(c, nanos);
    }

    /** Same as getHour. */
    public int getHours()
    {
        return getHour();
    }

    /** Same as getMinute. */
    public int getMinutes()
    {
        return getMinute();
    }

    /** Same as getSecond. */
    public int getSeconds()
    {
        return getSecond();
    }

    /** Same as toString. */
    public String toDefaultString()
    {
        return toString();
    }

    /** Same as parseDateTime. */
    public static DateTimeValue parse(String dateTime) throws SQLException
    {
        return parseDateTime(dateTime);
    }

    /** Same as getYearOffset: years since 1900. */
    public int getYearSince1900() { return getYearOffset(); }

    /** Same as getYear. */
    public int getSqlYear() { return getYear(); }

    /** Same as getYear. */
    public int getDateYear() { return getYear(); }

    /** Same as getYear. */
    public int yearOfDate() { return getYear(); }

    /** Same as getDay. */
    public int getDayOfMonth() { return getDay(); }

    /** Same as getDay. */
    public int dayOfMonth() { return getDay(); }

    /** Same as getHour. */
    public int getHourOfDay() { return getHour(); }

    /** Same as getHour. */
    public int hour() { return getHour(); }

    /** Same as getMinute. */
    public int getMinuteOfHour() { return getMinute(); }

    /** Same as getMinute. */
    public int minute() { return getMinute(); }

    /** Same as getSecond. */
    public int getSecondOfMinute() { return getSecond(); }

    /** Same as getSecond. */
    public int second() { return getSecond(); }

    /** Same as getNanos. */
    public int nanos() { return getNanos(); }

    /** Same as toTimeString. */
    public String formatTime() { return toTimeString(); }

    /** The same date and time fields, read in the calendar's time zone. */
    public static DateTimeValue withCalendar(DateTimeValue value, Calendar cal)
    {
        if (value == null || cal == null)
            return value;
        return new DateTimeValue(value.getYear(), value.getMonth(), value.getDay(), value.getHour(),
                value.getMinute(), value.getSecond(), value.getNanos(), cal);
    }

    /** The value as text with scale fraction digits (all digits when scale is negative). */
    public String format(Calendar cal, int scale)
    {
        return scale < 0 ? toString() : toString(scale);
    }

    /** Same as withCalendar. */
    public static DateTimeValue applyCalendar(DateTimeValue value, Calendar cal)
    {
        return withCalendar(value, cal);
    }
}
