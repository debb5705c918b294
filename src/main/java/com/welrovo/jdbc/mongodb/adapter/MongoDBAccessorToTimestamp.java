/*
 * Converts one BSON value, located through the context's raw bytes and offset array, into a
 * LongIntPair of epoch seconds, nanoseconds and a zone offset in seconds. toJava reads the type
 * byte at nativeOffsets[0] and dispatches on it; each branch reads the value starting at
 * nativeOffsets[1], and the string and binary branches also derive a payload length from
 * nativeOffsets[2]. Every numeric path ends in longDateToTimestamp, which treats the number as
 * milliseconds since the epoch and takes the offset from the session's calendarOverride time zone.
 * Input that cannot be converted goes to handleConversionError and, if that call returns, yields
 * null.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DateTimeFormatter;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.LongIntPair;
import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.DataException;

import java.util.TimeZone;

public class MongoDBAccessorToTimestamp extends MongoDBAccessor<LongIntPair> {

	public static MongoDBAccessorToTimestamp INSTANCE = new MongoDBAccessorToTimestamp();

	/**
	 * Scales the millisecond remainder in longDateToTimestamp to nanoseconds, e.g. 500 ms becomes
	 * 500000000 ns.
	 */
	public final static int NANOS_PER_MILLISECOND = 1000000;

	private static final LongIntPair nativeStringToTimestamp(MongoDBAccessorContext context, MongoDBMetaField mongoField, byte[] nativeData,
			int[] nativeOffsets) {
		try {
			// Starting 4 bytes in skips the BSON int32 length prefix, and taking nativeOffsets[2]
			// minus 5 bytes also leaves out the trailing NUL byte.
			String timestampUTC = context.session.getTransliterator().decode(nativeData, nativeOffsets[1] + 4, nativeOffsets[2] - 5);

			return DateTimeFormatter.parseTimestamp(timestampUTC);
		} catch (DataException | SqlException | IllegalArgumentException e) {
			handleConversionError(context, mongoField, "MongoDBAccessorToTimestamp.nativeStringToTimestamp", getBsonType(nativeData, nativeOffsets),
					e.getMessage());

			return null;
		}
	}

	private static final LongIntPair nativeDoubleToTimestamp(MongoDBAccessorContext context, MongoDBMetaField mongoField, byte[] nativeData,
			int[] nativeOffsets) {
		double doubleVal = Double.longBitsToDouble(readS64(nativeData, nativeOffsets[1]));

		// Long.MAX_VALUE and Long.MIN_VALUE widen to double for this test; NaN fails both
		// comparisons and is caught by the fractional check below, because the cast yields 0 and 0
		// != NaN.
		if (doubleVal > Long.MAX_VALUE || doubleVal < Long.MIN_VALUE) {
			handleConversionError(context, mongoField, "MongoDBAccessorToTimestamp.nativeDoubleToTimestamp", getBsonType(nativeData, nativeOffsets),
					"Value out of range for conversion to Timestamp.");

			return null;
		}

		long longVal = (long) doubleVal;
		// Rejects any fraction: 1500.25 casts to 1500, which differs from the double, so the value
		// is reported instead of being truncated to whole milliseconds.
		if (longVal != doubleVal) {
			handleConversionError(context, mongoField, "MongoDBAccessorToTimestamp.nativeDoubleToTimestamp", getBsonType(nativeData, nativeOffsets),
					"Fractional truncation.");

			return null;
		}

		return longDateToTimestamp(longVal, context.session.getOwnerSession().calendarOverride.getTimeZone());
	}

	private static final LongIntPair nativeBinDataToTimestamp(MongoDBAccessorContext context, MongoDBMetaField mongoField, byte[] nativeData,
			int[] nativeOffsets) {
		TimeZone timeZone;
		byte binDataType;
		// Skips the int32 length prefix of the BSON binary value to reach its subtype byte; the
		// payload starts one byte later.
		binDataType = nativeData[nativeOffsets[1] + 4];
		timeZone = context.session.getOwnerSession().calendarOverride.getTimeZone();

		switch (binDataType) {
		case 0: // generic binary subtype
			// Payload size is nativeOffsets[2] less the 4-byte length prefix and the subtype byte;
			// only 4 or 8 bytes are accepted, read as signed int32 or int64 milliseconds.
			int length = nativeOffsets[2] - 5;
			if (Integer.BYTES == length) {
				return longDateToTimestamp(readS32(nativeData, nativeOffsets[1] + 5), timeZone);
			} else if (Long.BYTES == length) {
				return longDateToTimestamp(readS64(nativeData, nativeOffsets[1] + 5), timeZone);
			} else {
				handleConversionError(context, mongoField, "MongoDBAccessorToTimestamp.nativeBinDataToTimestamp", getBsonType(nativeData, nativeOffsets),
						"Unexpected length for conversion");

				return null;
			}
		default:
			handleConversionError(context, mongoField, "MongoDBAccessorToTimestamp.nativeBinDataToTimestamp", getBsonType(nativeData, nativeOffsets),
					"Unhandled native binary type: " + binDataType);

			return null;
		}
	}

	private static final LongIntPair nativeIntegerToTimestamp(byte[] nativeData, int[] nativeOffsets, TimeZone timeZone) {
		// An int32 holds at most 2147483647 ms, roughly 24.8 days either side of the epoch.
		int intValue = readS32(nativeData, nativeOffsets[1]);

		return longDateToTimestamp(intValue, timeZone);
	}

	private static final LongIntPair nativeLongToTimestamp(byte[] nativeData, int[] nativeOffsets, TimeZone timeZone) {
		// An int64 is read exactly like a BSON datetime, as milliseconds since the epoch.
		return nativeDateToTimestamp(nativeData, nativeOffsets, timeZone);
	}

	private static final LongIntPair nativeDateToTimestamp(byte[] nativeData, int[] nativeOffsets, TimeZone timeZone) {
		long longValue = readS64(nativeData, nativeOffsets[1]);

		return longDateToTimestamp(longValue, timeZone);
	}

	private static final LongIntPair longDateToTimestamp(long longValue, TimeZone timeZone) {
		// Java division truncates toward zero, so -1500 ms gives seconds -1 and nanos -500000000;
		// the fix-up below turns that into -2 seconds plus 500000000 nanos, keeping nanos within
		// 0..999999999.
		long seconds = longValue / 1000;
		int nanos = (int) ((longValue % 1000) * NANOS_PER_MILLISECOND);

		if (nanos < 0) {
			nanos += 1000000000;
			--seconds;
		}

		// getOffset returns the zone's offset in milliseconds at this instant, daylight saving
		// included; dividing gives seconds, e.g. 7200 for a zone two hours east of UTC.
		int timezoneOffset = timeZone.getOffset(longValue) / 1000;

		return new LongIntPair(seconds, nanos, timezoneOffset);
	}

	@Override
	public LongIntPair toJava(Object nativeValue, MongoDBMetaField mongoField, MongoDBAccessorContext context) throws ConversionException {
		byte[] nativeData = context.nativeData;
		int[] nativeOffsets = context.nativeOffsets;
		TimeZone timeZone = context.session.getOwnerSession().calendarOverride.getTimeZone();
		byte nativeType;

		nativeType = nativeData[nativeOffsets[0]];

		switch (nativeType) {
		case 5: // BSON binary
			return nativeBinDataToTimestamp(context, mongoField, nativeData, nativeOffsets);
		case 10: // BSON null
			// A BSON null converts to a SQL null without any error report.
			return null;
		case 9: // BSON UTC datetime
			return nativeDateToTimestamp(nativeData, nativeOffsets, timeZone);
		case 1: // BSON double
			return nativeDoubleToTimestamp(context, mongoField, nativeData, nativeOffsets);
		case 16: // BSON int32
			return nativeIntegerToTimestamp(nativeData, nativeOffsets, timeZone);
		case 18: // BSON int64
			return nativeLongToTimestamp(nativeData, nativeOffsets, timeZone);
		case 19: // BSON decimal128
			double doubleVal;

			// Unlike the double path, no range check is made here; a value such as 1.5 casts to 1
			// and is rejected below as a fraction.
			doubleVal = MongoDBDecimal128.fromReturnedBytes(nativeData, nativeOffsets[1]).doubleValue();
			long longVal = (long) doubleVal;
			if (longVal != doubleVal) {
				handleConversionError(context, mongoField, "MongoDBAccessorToTimestamp.toJava", nativeType, "Fractional truncation");

				return null;
			}

			return longDateToTimestamp(longVal, timeZone);
		case 2: // BSON string
			return nativeStringToTimestamp(context, mongoField, nativeData, nativeOffsets);
		default:
			// BSON types not listed above have no timestamp mapping, and null is passed as the
			// message.
			handleConversionError(context, mongoField, "MongoDBAccessorToTimestamp.toJava", nativeType, null);

			return null;
		}
	}

}
