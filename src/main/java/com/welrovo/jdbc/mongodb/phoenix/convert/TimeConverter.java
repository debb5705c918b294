/*
 * Converts one DataElement to a TimeValue by its DataType: temporal values are cast directly,
 * numbers are read as seconds or milliseconds using the session's zone offset, and text is parsed
 * with the column's formatting. When the result has more fraction digits than dp2 allows, the
 * DecimalRoundingMethod option chooses rounding, flooring or an error. Failures and unsupported
 * types go to the inherited report methods and leave null, and the outcome is logged at finest
 * level.
 */
package com.welrovo.jdbc.mongodb.phoenix.convert;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataHolder;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataElement;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimeValue;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.TimeType;

import java.math.RoundingMode;

public class TimeConverter extends ConversionErrors {

	private final static TimeConverter INSTANCE = new TimeConverter();

	private TimeConverter() {
	}

	public static TimeConverter getInstance() {
		return INSTANCE;

	}

	public TimeValue toTime(AbstractPhoenixSession s, ColumnMetadata col, DataElement de, long dp1, int dp2)
			   {

		DataType ir = de.getDataType();
		DataHolder dh = null;
		TimeValue dt = null;
		switch (ir) {
		// Timestamp and Date data are cast straight to TimeValue, so their stored objects must
		// already be TimeValue instances.
		case Timestamp:
		case TimestampWithTimeZone:
			dh = (DataHolder) de;
			dt = (TimeValue) dh.getData();
			break;

		case Date:
			dh = (DataHolder) de;
			dt = (TimeValue) dh.getData();
			break;

		case Integer:
			dh = (DataHolder) de;
			int i = (Integer) dh.getData();
			// The int fills the same whole-seconds argument the BigInt case fills, with zero
			// nanos.
			dt = NumberFactory.timeOfHms(i, 0, getZoneOffset(s));
			break;

		case BigInt:
			dh = (DataHolder) de;
			long l = (Long) dh.getData();
			// BigInt is read as milliseconds; floorDiv and floorMod keep negatives consistent, so
			// -1500 gives -2 seconds plus 500,000,000 nanos, and 1500 gives 1 second plus
			// 500,000,000.
			int msec = (int) Math.floorDiv(l, 1000L);
			int nanosec = (int) Math.floorMod(l, 1000L) * 1000000;
			dt = NumberFactory.timeOfHms(msec, nanosec, getZoneOffset(s));
			break;

		case Double:
		case Decimal:
		case Numeric:
		case Float:
		case Real:
			dh = (DataHolder) de;
			Double d = null;
			try {
				// Parsing the value's text lets Decimal and Double data share one path; any
				// exception is reported as a conversion error.
				d = Double.parseDouble(dh.getData().toString());
				// For a value such as 1.5, msec is set to 1, the whole seconds, as in the BigInt
				// case.
				msec = (int) Math.floor(d);
				l = (long) (d * 1E9);
				// l holds d in nanoseconds, reduced modulo 10^9; for 1.5 that gives 500,000,000
				// nanos.
				l = Math.floorMod(l, 1000000000L);
				nanosec = (int) l;
				dt = NumberFactory.timeOfHms(msec, nanosec, getZoneOffset(s));
			} catch (Exception e) {
				dt = null;
				String ex = e.getClass().getSimpleName();
				reportConversionError(col, ir, DataType.Time, dh.getData(), ex);
			}
			break;

		case Char:
		case VarChar:
		case LongVarChar:
		case VarCharIgnoreCase:
		case NVarChar:
		case Clob:
			dh = (DataHolder) de;
			String dv = getStringData(col, dh);
			if (!StringUtils.isNullOrEmpty(dv)) {
				// A literal such as "time'12:30:00'" is reduced to "12:30:00"; null or empty text
				// skips parsing and leaves null.
				if (dv.startsWith("time'") && dv.charAt(dv.length() - 1) == '\'')
					dv = dv.substring(5, dv.length() - 1);
				try {
					String formatting = null;
					boolean canIgnoreError = false;

					// Without a column, parsing uses no formatting and does not ignore errors.
					if (col != null) {
						BaseColumn bcol = (BaseColumn) col.getColumnDef();
						formatting = bcol.getFormatting();
						if (bcol.canIgnoreError())
							canIgnoreError = true;
					}
					// Delegates to the api-level TimeConverter, a different class from this one.
					dt = com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.TimeConverter.parseTimeText(dv, formatting, canIgnoreError);  
				} catch (Exception e) {
					dt = null;
					String ex = e.getClass().getSimpleName();
					reportConversionError(col, ir, DataType.Time, dh.getData(), ex);
				}
			}
			break;

		// Each of these types falls through to a single unsupported report with the value rendered
		// by appendTo.
		case Row:
		case UDT:
		case Tuple:
		case Hierarchy:
		case Map:
		case List:
		case Set:
		case JSON:
		case Bit:
		case Boolean:
		case Position:
		case Time:
		case TimeWithTimeZone:
		case SmallInt:
		case TinyInt:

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

		case Binary:
		case LongVarBinary:
		case Blob:
		case VarBinary:
		case Raw:
		case GUID:
			StringBuilder sb = new StringBuilder();
			de.appendTo(sb, true);
			reportUnsupported(col, ir, DataType.Time, sb.toString());
		}

		// Precision check: a negative dp2 disables it; nanos of 123,456,789 have 9 digits, so with
		// dp2 = 3 the rounding option applies.
		if (dt != null) {
			int nanosec = dt.getNanos();
			int digits = countFractionDigits(nanosec);
			if (dp2 >= 0 && digits > dp2) {
				dh = (DataHolder) de;
				int ir2 = s.getOptions().getInteger("DecimalRoundingMethod");
				int msec = dt.toIntValue();
				int offset = dt.getFractionDigits();
				switch (ir2) {
				// Half-even rounding can reach a full second: 999,999,999 rounded to 3 digits
				// becomes 1,000,000,000, carried as one more second and 0 nanos.
				case 1:
					nanosec = roundNanos(dp2, msec, nanosec, RoundingMode.HALF_EVEN);
					if (nanosec >= 1000000000) {
						msec++;
						nanosec -= 1000000000;
					}
					dt = NumberFactory.timeOfHms(msec, nanosec, offset);
					reportDataLoss(col, ir, DataType.Time, dh.getData(), dt, false);
					break;
				// Flooring never carries, so no second adjustment is needed.
				case 2:
					nanosec = roundNanos(dp2, msec, nanosec, RoundingMode.FLOOR);
					dt = NumberFactory.timeOfHms(msec, nanosec, offset);
					reportDataLoss(col, ir, DataType.Time, dh.getData(), dt, false);
					break;

				// Option 3 rejects excess precision with error 9968; other option values keep dt
				// unchanged and unreported.
				case 3:
					throw ErrorFactory2.newException(9968,
							new Object[] { "Time", dp2 });
				}
			}
		}

		// dh may be null here for unsupported types.
		AsyncLogger log = s.getLogBuilder();
		if (log.isFinestLoggable()) {
			logConversion(log, ir, dh, de, dt == null ? null : dt.toString(), "PxTime");
		}
		return dt;
	}

	@Override
	public Object convert(AbstractPhoenixSession s, ColumnMetadata col, DataElement de, long dp1, int dp2) {
		return toTime(s, col, de, dp1, dp2);
	}

}
