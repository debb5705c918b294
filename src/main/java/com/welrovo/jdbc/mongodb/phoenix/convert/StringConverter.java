/*
 * Converts one DataElement to a String by its DataType: character and JSON data come from
 * getStringData, numbers and booleans from toString, dates and times through fixed
 * SimpleDateFormat patterns, and binary data as hex. A non-zero dp1 then acts as a maximum length,
 * enforced in the way chosen by the session's StringTruncationMethod option. Unsupported types are
 * reported through the inherited error methods, and the result is logged at finest level.
 */
package com.welrovo.jdbc.mongodb.phoenix.convert;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataHolder;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataElement;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BinaryValue;
import com.welrovo.jdbc.mongodb.phoenix.api.type.HexEncoder;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimeValue;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimestampValue;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringConverter extends ConversionErrors {

	private final static StringConverter INSTANCE = new StringConverter();

	public final static String DATE_FORMAT = "yyyy-MM-dd";
	public final static String TIME_FORMAT = "HH:mm:ss.SSS";
	public final static String TIME_ZONE_FORMAT = "HH:mm:ss.SSSZ";
	public final static String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
	public final static String DATETIME_ZONE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

	/**
	 * SimpleDateFormat is not thread-safe, so these shared formatters are only used inside a lock
	 * on the formatter itself; they format in the JVM default time zone.
	 */
	private final static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat(DATE_FORMAT);
	private final static SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat(TIME_FORMAT);
	private final static SimpleDateFormat TIME_ZONE_FORMATTER = new SimpleDateFormat(TIME_ZONE_FORMAT);
	private final static SimpleDateFormat DATETIME_FORMATTER = new SimpleDateFormat(DATETIME_FORMAT);
	private final static SimpleDateFormat DATETIME_ZONE_FORMATTER = new SimpleDateFormat(DATETIME_ZONE_FORMAT);

	private StringConverter() {
	}

	public static StringConverter getInstance() {
		return INSTANCE;

	}

	public String toText(AbstractPhoenixSession s, ColumnMetadata col, DataElement de, long dp1, int dp2)
			   {
		DataType ir = de.getDataType();
		// dh is null when the element is not a DataHolder; only the GUID and unsupported branches
		// test for that, and the others assume a holder.
		DataHolder dh = de instanceof DataHolder ? (DataHolder) de : null;
		String dt = null;

		switch (ir) {
		case Char:
		case VarChar:
		case LongVarChar:
		case VarCharIgnoreCase:
		case NVarChar:
		case Clob:
		case JSON:
			dt = getStringData(col, dh);
			break;

		case Decimal:
		case Numeric:
		case TinyInt:
		case SmallInt:
		case Position:
		case Integer:
		case BigInt:
		case Bit:
		case Boolean:
		case Float:
		case Real:
		case Hierarchy:
		case Double:
			// Uses the boxed value's own text, so a Boolean gives "true" and a BigDecimal its
			// toString form.
			dt = dh.getData().toString();
			break;

		case Date:
			TimestampValue dvs = (TimestampValue) dh.getData();
			dt = formatTimestamp(DATE_FORMATTER, dvs);
			break;

		case Timestamp:
			dvs = (TimestampValue) dh.getData();
			dt = formatTimestamp(DATETIME_FORMATTER, dvs);
			break;

		case Time:
			TimeValue dv = (TimeValue) dh.getData();
			dt = formatTime(TIME_FORMATTER, dv);
			break;

		case Raw:
		case Binary:
		case LongVarBinary:
		case Blob:
		case VarBinary:
			BinaryValue bv = (BinaryValue) dh.getData();
			// Binary data becomes hex text of its bytes.
			dt = HexEncoder.bytesToHex(bv.getBytes());
			break;

		case GUID:
			dt = dh != null ? (String) dh.getData() : null;
			break;

		case TimestampWithTimeZone:
			dvs = (TimestampValue) dh.getData();
			dt = formatTimestamp(DATETIME_ZONE_FORMATTER, dvs);
			break;

		case TimeWithTimeZone:
			dv = (TimeValue) dh.getData();
			dt = formatTime(TIME_ZONE_FORMATTER, dv);
			break;

		case Row:
		case UDT:
		case Tuple:
		case Set:
		case List:
		case Map:

		case IntervalYear:
		case IntervalYearToMonth:
		case IntervalMonth:
		case IntervalDay:
		case IntervalDayToHour:
		case IntervalDayToMinute:
		case IntervalDayToSecond:
		case IntervalHour:
		case IntervalHourToMinute:
		case IntervalHourToSecond:
		case IntervalMinute:
		case IntervalMinuteToSecond:
		case IntervalSecond:
			reportUnsupported(col, ir, DataType.VarChar, dh != null ? dh.getData() : de.toString());
		}

		// Applies only when a limit is set and exceeded: with dp1 = 5 and "abcdefg", option 1
		// yields null, option 2 yields "abcde", option 3 throws error 9958 with 7 and 5, and any
		// other value keeps the whole string.
		if (dt != null && dp1 != 0 && dt.length() > dp1)
			switch (s.getOptions().getInteger("StringTruncationMethod")) {
			case 1:
				reportDataLoss(col, ir, DataType.VarChar, dh.getData(), dt, true);
				dt = null;
				break;

			case 2:
				reportDataLoss(col, ir, DataType.VarChar, dh.getData(), dt, false);
				dt = dt.substring(0, (int) dp1);
				break;

			case 3:
				reportDataLoss(col, ir, DataType.VarChar, dh.getData(), dt, false);
				throw ErrorFactory2.newException(9958,
						new Object[] { dt.length(), dp1 });

			default:
				break;
			}

		AsyncLogger log = s.getLogBuilder();
		if (log.isFinestLoggable()) {
			logConversion(log, ir, dh, de, dt, "PxString");
		}
		return dt;
	}

	private static String formatTime(SimpleDateFormat sdf, TimeValue dv) {
		// Whole seconds times 1000L plus nanos in milliseconds: 10 seconds with 250,000,000 nanos
		// gives 10250 ms; the long multiplier avoids int overflow.
		long msec = dv.toIntValue() * 1000L + dv.getNanos() / 1000000;
		synchronized (sdf) {
			return sdf.format(new Date(msec));
		}
	}

	private static String formatTimestamp(SimpleDateFormat sdf, TimestampValue dv) {
		// Same millisecond arithmetic as formatTime, using the timestamp's long seconds.
		long msec = dv.getLongValue() * 1000L + dv.getNanos() / 1000000;
		synchronized (sdf) {
			return sdf.format(new Date(msec));
		}
	}

	@Override
	public Object convert(AbstractPhoenixSession s, ColumnMetadata col, DataElement de, long dp1, int dp2) {
		return toText(s, col, de, dp1, dp2);
	}

}
