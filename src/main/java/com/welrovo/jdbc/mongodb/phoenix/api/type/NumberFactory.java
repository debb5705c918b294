package com.welrovo.jdbc.mongodb.phoenix.api.type;

import com.welrovo.jdbc.mongodb.phoenix.sql.map.ValueHelper;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.BinaryBytes;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.IntPair;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.LongIntPair;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

/**
 * <code>NumberFactory</code> implements a set of static methods for creating
 * boxed numeric types from primitive values
 * 
 */
public class NumberFactory {
	private NumberFactory() {
	}

	/**
	 * Caches -128 to 1000 inclusive, which is 1129 entries indexed by value + 128. Values in this
	 * range, and the MIN/MAX constants, always return the same instance. Other values may not.
	 */
	private static int MIN_CACHED_INT = -128;
	private static int MAX_CACHED_INT = 1000;
	private static Integer[] INTEGER_CACHE = new Integer[MAX_CACHED_INT
			- MIN_CACHED_INT + 1];
	private static Long[] LONG_CACHE = new Long[MAX_CACHED_INT
			- MIN_CACHED_INT + 1];
	static {
		// Static initializers run in textual order. The ZERO constants below read from the filled
		// cache, so moving them above this block would leave them null.
		for (int ix = MIN_CACHED_INT; ix <= MAX_CACHED_INT; ++ix) {
			INTEGER_CACHE[ix - MIN_CACHED_INT] = Integer.valueOf(ix);
			LONG_CACHE[ix - MIN_CACHED_INT] = Long.valueOf(ix);
		}
	}

	/***
	 * The zero Double value
	 */
	public final static Double DOUBLE_ZERO = Double.valueOf(0d);

	/***
	 * The maximum Double value
	 */
	public final static Double DOUBLE_MAX = Double.valueOf(Double.MAX_VALUE);

	/***
	 * The minimum positive Double value
	 */
	public final static Double DOUBLE_MIN = Double.valueOf(Double.MIN_VALUE);

	/***
	 * The zero Integer value. Returns the stored value
	 */
	public final static Integer INTEGER_ZERO = INTEGER_CACHE[-MIN_CACHED_INT];

	/***
	 * The maximum Integer value
	 */
	public final static Integer INTEGER_MAX = Integer
			.valueOf(Integer.MAX_VALUE);

	/***
	 * The minimum Integer value
	 */
	public final static Integer INTEGER_MIN = Integer
			.valueOf(Integer.MIN_VALUE);

	/***
	 * The zero Long value. Returns the stored value
	 */
	public final static Long LONG_ZERO = LONG_CACHE[-MIN_CACHED_INT];

	/***
	 * The maximum Long value
	 */
	public final static Long LONG_MAX = Long.valueOf(Long.MAX_VALUE);

	/***
	 * The minimum Long value
	 */
	public final static Long LONG_MIN = Long.valueOf(Long.MIN_VALUE);

	/***
	 * Returns a canonical decimal number from a <code>BigDecimal</code> value.
	 * @param n
	 *            a decimal value
	 * @return a canonical decimal value
	 */
	public static BigDecimal ofDecimal(BigDecimal n) {
		return normalizeDecimal(n);
	}

	/***
	 * Returns the canonical boolean object given one of the predefined values
	 * @param v
	 *            the boolean value to convert
	 * @return the boolean constant (TRUE or FALSE) corresponding to the value
	 */
	public static Boolean canonicalBoolean(Boolean v) {
		// Returns the shared TRUE or FALSE constant even for a separately built Boolean. Null
		// stays null.
		return v == null ? null : (v.booleanValue() ? Boolean.TRUE
						: Boolean.FALSE);
	}

	/***
	 * Returns the binary object given one of the predefined values
	 * 
	 * @param v
	 *            the boolean value to convert
	 * @return the BinaryValue object corresponding to the value
	 */
	public static BinaryValue ofBoolean(Boolean v) {
		// True and false map to the shared BinaryBytes constants. Null stays null.
		return v == null ? null : (v.booleanValue() ? BinaryBytes.UNITY
				: BinaryBytes.ZERO);
	}

	/****
	 * Return a binary object with literal byte data
	 * 
	 * @param v
	 *            the data to encode
	 * @return an object encapsulating the raw data
	 */
	public static BinaryValue ofBytes(byte[] v) {
		// The bit length is 8 per byte, so 4 bytes give 32 bits. A null array throws
		// NullPointerException.
		return new BinaryBytes(v, 8L * v.length);
	}

	/****
	 * Return a binary object with 16-byte UUID data
	 * 
	 * @param v
	 *            the UUID to convert
	 * @return an object encapsulating the UUID as raw data
	 */
	public static BinaryValue ofUuid(UUID v) {
		// Big-endian layout: the most significant half fills bytes 0-7 and the least fills bytes
		// 8-15. Each half is written from its last byte backwards, taking the low 8 bits and then
		// shifting.
		byte[] b = new byte[16];
		long ls = v.getLeastSignificantBits();
		long ms = v.getMostSignificantBits();
		for (int ix = 7; ix >= 0; --ix) {
			b[ix + 8] = (byte) ls;
			b[ix] = (byte) ms;
			ls >>>= 8;
			ms >>>= 8;
		}
		return new BinaryBytes(b, 8L * b.length);
	}

	/***
	 * Return a Date object for a number of seconds after the epoch
	 * 
	 * @param seconds
	 *            the seconds since the epoch
	 * @return a Date reflecting the time offset by the seconds
	 */
	public static Date dateFromSeconds(long seconds) {
		// Milliseconds are seconds times 1000. Beyond about 9.2e15 seconds the product overflows
		// silently.
		return new Date(seconds * 1000L);
	}

	/****
	 * Converts a byte to an Integer
	 * 
	 * @param ix
	 *            the byte value
	 * @return the Integer object holding the number
	 */
	public static Integer ofByte(byte ix) {
		// The byte widens with its sign, so (byte) 0xFF gives the cached -1.
		return ofInt(ix);
	}

	/****
	 * Converts a nullable Byte to an Integer
	 * 
	 * @param ix
	 *            the Byte value
	 * @return the Integer object holding the number
	 */
	public static Integer ofNullableByte(Byte ix) {
		return ix == null ? null : ofInt(ix.intValue());
	}

	/****
	 * Converts a short to an Integer
	 * 
	 * @param ix
	 *            the short value
	 * @return the Integer object holding the number
	 */
	public static Integer ofShort(short ix) {
		return ofInt(ix);
	}

	/****
	 * Converts a nullable Short to an Integer
	 * 
	 * @param ix
	 *            the Short value
	 * @return the Integer object holding the number
	 */
	public static Integer ofNullableShort(Short ix) {
		return ix == null ? null : ofInt(ix.intValue());
	}

	/****
	 * Converts an int value to an Integer, using cached values when possible
	 * 
	 * @param ix
	 *            the int value
	 * @return the Integer object holding the number
	 */
	public static Integer ofInt(int ix) {
		if (ix >= MIN_CACHED_INT && ix <= MAX_CACHED_INT)
			return INTEGER_CACHE[ix - MIN_CACHED_INT];
		if (ix == Integer.MAX_VALUE)
			return INTEGER_MAX;
		if (ix == Integer.MIN_VALUE)
			return INTEGER_MIN;
		return Integer.valueOf(ix);
	}

	/***
	 * Returns the canonical integer from a Integer
	 * 
	 * @param v
	 *            the integer to convert
	 * @return a Integer for the same value
	 */
	public static Integer canonicalInteger(Integer v) {
		return v == null ? null : ofInt(v);
	}

	/***
	 * Returns the canonical integer from a long primitive value
	 * 
	 * @param v
	 *            the integer to convert
	 * @return a Integer for the truncated value
	 */
	public static Integer ofLongTruncated(long v) {
		// The cast keeps only the low 32 bits, so 4294967297L (2^32 + 1) becomes 1.
		return ofInt((int) v);
	}

	/***
	 * Converts a long value to an int (possibly null)
	 * 
	 * @param v
	 *            the long value (as Long)
	 * @return the nullable int value to store
	 */
	public static Integer truncateLongToInteger(Long v) {
		return v == null ? null : ofInt(v.intValue());
	}

	/****
	 * Converts a byte to a Long
	 * 
	 * @param ix
	 *            the byte value
	 * @return the Long object holding the number
	 */
	public static Long longOfByte(byte ix) {
		return ofLong(ix);
	}

	/****
	 * Converts a nullable Byte to a Long
	 * 
	 * @param ix
	 *            the Byte value
	 * @return the Long object holding the number
	 */
	public static Long nullableLongOfByte(Byte ix) {
		return ix == null ? null : ofLong(ix.longValue());
	}

	/****
	 * Converts a short to a Long
	 * 
	 * @param ix
	 *            the short value
	 * @return the Long object holding the number
	 */
	public static Long longOfShort(short ix) {
		return ofLong(ix);
	}

	/****
	 * Converts a nullable Short to a Long
	 * 
	 * @param ix
	 *            the Short value
	 * @return the Long object holding the number
	 */
	public static Long nullableLongOfShort(Short ix) {
		return ix == null ? null : ofLong(ix.longValue());
	}

	/****
	 * Converts an int to a Long
	 * 
	 * @param ix
	 *            the int value
	 * @return the Long object holding the number
	 */
	public static Long longOfInt(int ix) {
		return ofLong(ix);
	}

	/****
	 * Converts a nullable Integer to a Long
	 * 
	 * @param ix
	 *            the Integer value
	 * @return the Long object holding the number
	 */
	public static Long nullableLongOfInteger(Integer ix) {
		return ix == null ? null : ofLong(ix.longValue());
	}

	/****
	 * Converts a long value to a Long
	 * 
	 * @param ix
	 *            the long integer
	 * @return the Long object holding the number
	 */
	public static Long ofLong(long ix) {
		if (ix >= MIN_CACHED_INT && ix <= MAX_CACHED_INT)
			return LONG_CACHE[(int) (ix - MIN_CACHED_INT)];
		if (ix == Long.MAX_VALUE)
			return LONG_MAX;
		if (ix == Long.MIN_VALUE)
			return LONG_MIN;
		return Long.valueOf(ix);
	}

	/***
	 * Returns the nullable integer from a Long object
	 * 
	 * @param v
	 *            the long object
	 * @return a Long for the same value (if not null)
	 */
	public static Long canonicalLong(Long v) {
		return v == null ? null : ofLong(v);
	}

	/**
	 * Returns the string value for the string argument
	 * 
	 * @param v
	 *            the string value
	 * @return the string corresponding to the argument
	 */
	public static String stringValue(String v) {
		return ValueHelper.getString(v);
	}

	/***
	 * Returns a time from a date
	 * 
	 * @param v
	 *            a java <code>Date</code>
	 * @return the time representation of its milliseconds
	 */
	public static TimeValue timeOfDate(Date v) {
		return timeFromMillis(v.getTime());
	}

	/**
	 * Returns a time representation for a long integer
	 * 
	 * @param v
	 *            the long value with milliseconds (as if from Date.getTime())
	 * @return the TimeValue representing the milliseconds
	 */
	public static TimeValue timeFromMillis(long v) {
		// Java's % keeps the sign of the dividend, so negative millis need the adjustment below.
		// For example, -1500 gives -500 and -1 second, adjusted to 500 ms and -2 seconds, which
		// keeps the nanos in [0, 1000000000).
		int ixm = (int) (v % 1000);
		v -= ixm;
		// Seconds are held as an int, so results are exact only within about 68 years either side
		// of zero.
		int seconds = (int) (v / 1000);
		if (ixm < 0) {
			ixm += 1000;
			--seconds;
		}
		int value = ixm * 1000000;
		return new IntPair(seconds, value);
	}

	/***
	 * Returns a <code>TimeValue</code> from seconds and nanoseconds
	 * 
	 * @param seconds
	 *            the seconds
	 * @param nanos
	 *            an integer with a number of nano seconds [0,1000000000>
	 */
	public static TimeValue timeOfSecondsAndNanos(int seconds, int nanos) {
		// The caller must keep nanos in [0, 1000000000); the range is not checked here.
		return new IntPair(seconds, nanos);
	}

	/***
	 * Returns a <code>TimeValue</code> from three values
	 * 
	 * @param hoursSinceMidnight
	 *            the first value
	 * @param minutesSinceMidnight
	 *            the second value
	 * @param seconds
	 *            the third value
	 */
	public static TimeValue timeOfHms(int hoursSinceMidnight,
			int minutesSinceMidnight, int seconds) {
		return new IntPair(hoursSinceMidnight, minutesSinceMidnight, seconds);
	}

	/***
	 * Returns a <code>TimestampValue</code> of a Timestamp
	 * 
	 * @param ts
	 *            the timestamp value
	 */
	public static TimestampValue timestampOfSql(Timestamp ts) {
		return timestampOfSecondsAndNanos((ts.getTime() - ts.getNanos() / 1000000) / 1000, ts.getNanos());
	}

	/**
	 * Returns a timestamp representation for a long integer
	 * 
	 * @param v
	 *            the long value with milliseconds (as if from Date.getTime())
	 * @return the TimeStampValue representing the milliseconds
	 */
	public static TimestampValue timestampFromMillis(long v) {
		// Same sign adjustment as timeFromMillis, but the seconds stay long, so there is no int
		// limit.
		int ixm = (int) (v % 1000);
		v -= ixm;
		v /= 1000;
		if (ixm < 0) {
			ixm += 1000;
			--v;
		}
		int value = ixm * 1000000;
		return new LongIntPair(v, value);
	}

	/***
	 * Returns a <code>TimestampValue</code> from seconds and nanoseconds
	 * 
	 * @param seconds
	 *            the seconds
	 * @param nanos
	 *            an integer with a number of nano seconds [0,1000000000>
	 */
	public static TimestampValue timestampOfSecondsAndNanos(long seconds,
			int nanos) {
		return new LongIntPair(seconds, nanos);
	}

	/***
	 * Returns a <code>TimestampValue</code> with a zone value
	 * 
	 * @param seconds
	 *            the seconds
	 * @param nanos
	 *            an integer with a number of nano seconds [0,1000000000>
	 * @param minutesPlusMidnight
	 *            the zone value
	 */
	public static TimestampValue timestampWithZone(long seconds, int nanos,
			int minutesPlusMidnight) {
		return new LongIntPair(seconds, nanos, minutesPlusMidnight);
	}

	/**
	 * The canonical form of a decimal: a negative scale (as in 1E+3) is raised to 0, so equal
	 * values written differently compare and print alike. Null stays null.
	 */
	public static BigDecimal normalizeDecimal(BigDecimal n) {
		if (n == null || n.scale() >= 0)
			return n;
		return n.setScale(0);
	}

	/*
	 * The factories under the names the converters and readers use.
	 */

	public static BigDecimal decimalOf(BigDecimal n) {
		return ofDecimal(n);
	}

	public static Integer fromInt(int v) {
		return ofInt(v);
	}

	public static Integer getInteger(int v) {
		return ofInt(v);
	}

	public static Integer toInteger(int v) {
		return ofInt(v);
	}

	public static Integer scaleOf(int v) {
		return ofInt(v);
	}

	/** An Integer of the low 32 bits of the value. */
	public static Integer integerOf(long v) {
		return ofLongTruncated(v);
	}

	public static Integer toInteger(long v) {
		return ofLongTruncated(v);
	}

	public static Long fromLong(long v) {
		return ofLong(v);
	}

	public static Long longOf(long v) {
		return ofLong(v);
	}

	public static Long toLong(long v) {
		return ofLong(v);
	}

	public static String normalizeString(String v) {
		return stringValue(v);
	}

	public static BinaryValue newBinary(byte[] v) {
		return ofBytes(v);
	}

	public static TimestampValue fromMillis(long millis) {
		return timestampFromMillis(millis);
	}

	public static TimestampValue timestampOf(long millis) {
		return timestampFromMillis(millis);
	}

	public static TimestampValue fromSeconds(long seconds, int nanos, int zone) {
		return timestampWithZone(seconds, nanos, zone);
	}

	public static TimestampValue newTimestampWithTimeZone(long seconds, int nanos, int zone) {
		return timestampWithZone(seconds, nanos, zone);
	}

	public static TimeValue timeFromFields(int hours, int minutes, int seconds) {
		return timeOfHms(hours, minutes, seconds);
	}
}
