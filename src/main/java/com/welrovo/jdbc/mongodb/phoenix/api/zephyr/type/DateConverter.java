/*
 * Converts timestamp column values: text from the source becomes a TimestampValue, and a
 * TimestampValue goes out as epoch milliseconds. parseTimestamp picks a parser by the text's shape
 * (dash-separated dates, slash-separated dates in 24- or 12-hour form, or a plain number) and
 * shifts the parsed instant by the JVM's default zone offset. Query output is the millisecond
 * count as a string, native output the same count as a Long, and toString delegates to
 * StringConverter. The shared SimpleDateFormat fields are guarded by synchronizing on each one,
 * since that class is not thread-safe.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.type.StringConverter;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimeUtil;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimestampValue;
import com.welrovo.jdbc.mongodb.phoenix.convert.DateFieldParser;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class DateConverter extends AbstractTypeConverter {
	public static final DateConverter INSTANCE = new DateConverter();
	public static final TimeZone estZone = TimeZone.getTimeZone("EST");

	/**
	 * Raw offset of the EST zone in milliseconds, -18,000,000 for its fixed UTC-5.
	 */
	public static final int estRawOffset = estZone.getRawOffset();
	/**
	 * No zone is set on this pattern, so it works in the JVM default zone.
	 */
	public static final SimpleDateFormat timestampFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS");

	public static final SimpleDateFormat slashDateFormat = new SimpleDateFormat(
			"M/d/yyyy HH:mm:ss");

	/**
	 * 12-hour variant with an AM/PM marker.
	 */
	public static final SimpleDateFormat slashDateFormat12 = new SimpleDateFormat(
			"M/d/yyyy h:mm:ss a");

	static {
		// The slash formats read text as New York local time, so daylight saving applies:
		// "7/1/2020 12:00:00" is 16:00 UTC and "1/1/2020 12:00:00" is 17:00 UTC.
		slashDateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		slashDateFormat12
				.setTimeZone(TimeZone.getTimeZone("America/New_York"));
	}

	/**
	 * Protected, so subclasses can extend it while INSTANCE serves as the shared instance.
	 */
	protected DateConverter() {
	}

	public TimestampValue parseTimestamp(Object o,
			BaseColumn column,
			AbstractPhoenixSession session)
			throws ConversionException {
		if (o == null)
			return null;
		String text = (String) o;
		long ts = 0L;
		try {
			// A dash or slash counts only past the first character, so "-5" is handled as a number
			// rather than a date.
			if (text.indexOf('-') > 0)
				ts = DateFieldParser.parseDateTime(text);
			else if (text.indexOf('/') > 0) {
				// Text ending in M, as in "3/4/2020 1:05:00 PM", takes the 12-hour format; any
				// other slash text takes the 24-hour one.
				if (text.endsWith("M"))
					synchronized (slashDateFormat12) {
						ts = slashDateFormat12.parse(text).getTime();
					}
				else
					synchronized (slashDateFormat) {
						ts = slashDateFormat.parse(text).getTime();
					}
			} else
				ts = DateFieldParser.parseNumber(text, 1000);
		} catch (ParseException te) {
			// Both parse failures become a field syntax error carrying the original text; no path
			// here returns null for bad text.
			throw ErrorFactory2.fieldSyntaxError(session, column, te, text);
		} catch (NumberFormatException nfe) {
			throw ErrorFactory2.fieldSyntaxError(session, column, nfe, text);
		}

		// Adds the default zone's offset at that instant to the UTC millis, so with the JVM at
		// UTC+2 the stored value is 7,200,000 ms later than the parsed instant.
		return NumberFactory.timestampOf(ts + TimeZone.getDefault().getOffset(ts));
	}

	public Object toLongValue(TimestampValue ts,
			BaseColumn column,
			AbstractPhoenixSession session)
			throws ConversionException {
		// Boxed millisecond count for native values; toLongString gives the same count as decimal
		// text for queries.
		return Long.valueOf(TimeUtil.toMillis(ts));
	}

	public Object toLongString(TimestampValue ts,
			BaseColumn column,
			AbstractPhoenixSession session)
			throws ConversionException {
		return Long.toString(TimeUtil.toMillis(ts));
	}

	public String formatTimestamp(TimestampValue ts,
			BaseColumn column,
			AbstractPhoenixSession session)
			throws ConversionException {
		return StringConverter.timestampToString(ts);
	}

	@Override
	public Object asQuery(Object obj,
			BaseColumn column,
			AbstractPhoenixSession abstractPhoenixSession2)
			throws ConversionException {
		return toLongString((TimestampValue) obj, column,
				abstractPhoenixSession2);
	}

	@Override
	public Object asNative(Object obj,
			BaseColumn column,
			AbstractPhoenixSession abstractPhoenixSession2)
			throws ConversionException {
		return toLongValue((TimestampValue) obj, column,
				abstractPhoenixSession2);
	}

	@Override
	public String toString(Object obj,
			Object column,
			Object abstractPhoenixSession2)
			throws ConversionException {
		return formatTimestamp((TimestampValue) obj, (BaseColumn) column,
				(AbstractPhoenixSession) abstractPhoenixSession2);
	}

	@Override
	public Object toQuery(Object obj,
			Object column,
			Object abstractPhoenixSession2)
			throws ConversionException {
		return toLongString((TimestampValue) obj, (BaseColumn) column,
				(AbstractPhoenixSession) abstractPhoenixSession2);
	}

	@Override
	public Object toNative(Object obj,
			Object column,
			Object abstractPhoenixSession2)
			throws ConversionException {
		return toLongValue((TimestampValue) obj, (BaseColumn) column,
				(AbstractPhoenixSession) abstractPhoenixSession2);

	}

	@Override
	public Object toJava(Object obj,
			Object column,
			Object abstractPhoenixSession2)
			throws ConversionException {
		return parseTimestamp(obj, (BaseColumn) column,
				(AbstractPhoenixSession) abstractPhoenixSession2);

	}
}
