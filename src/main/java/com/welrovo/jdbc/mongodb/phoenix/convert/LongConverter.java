/*
 * Converts one DataElement to a Java Long, choosing the rule by its DataType, through one shared
 * instance whose convert delegates to toLong. Integer types widen, BigInt passes through, booleans
 * map to 1 or zero, and floating, decimal and character values are range- and fraction-checked.
 * Failures are handed to the inherited report methods with BigInt as the target type and leave the
 * result null. The outcome is logged at finest level before returning.
 */
package com.welrovo.jdbc.mongodb.phoenix.convert;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataHolder;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataElement;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.IntegerType;

import java.math.BigDecimal;

public class LongConverter extends ConversionErrors {

	private final static LongConverter INSTANCE = new LongConverter();

	private LongConverter() {
	}

	public static LongConverter getInstance() {
		return INSTANCE;

	}

	public Long toLong(AbstractPhoenixSession s, ColumnMetadata col, DataElement de, long dp1, int dp2)
			   {
		DataType ir = de.getDataType();
		DataHolder dh = null;
		Long dt = null;

		switch (ir) {
		case TinyInt:
		case SmallInt:
		case Position:
		case Integer:
			dh = (DataHolder) de;
			// All four int-backed types widen to long, so no range check is needed.
			dt = NumberFactory.nullableLongOfInteger((Integer) dh.getData());
			break;

		case BigInt:
			dh = (DataHolder) de;
			// Already a Long, returned without copying or checking.
			dt = (Long) dh.getData();
			break;

		case Bit:
		case Boolean:
			dh = (DataHolder) de;
			dt = (Boolean) dh.getData() ? 1l : NumberFactory.LONG_ZERO;
			break;

		case Float:
		case Real:
		case Double:
			dh = (DataHolder) de;
			double fltV = (Double) dh.getData();
			// The bounds are the long limits as doubles; the cast below truncates toward zero, so
			// -1.5 becomes -1 and is reported as data loss.
			if (fltV > 9.223372036854776E18 || fltV < -9.223372036854776E18)
				reportOutOfRange(col, ir, DataType.BigInt, dh.getData());
			else {
				long longV = (long) fltV;
				if (longV == fltV)
					dt = NumberFactory.ofLong(longV);
				else {
					reportDataLoss(col, ir, DataType.BigInt, dh.getData(), longV, false);
				}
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
			if (dv != null) {
				int len = dv.length();
				if (len > 0) {
					// A trailing 'L' suffix is dropped, so "42L" parses as 42; the length check
					// keeps an empty string from being indexed.
					if (dv.charAt(len - 1) == 'L')
						dv = dv.substring(0, len - 1); 
				}
				try {
					dt = NumberFactory.ofLong(Long.parseLong(dv));
				} catch (Exception e) {
					// remove the dot at the end
					if (dv.indexOf('.') > -1) {
						// Same trim as the integer converter: "5.00" becomes "5", while "5.25"
						// stays and fails the retry.
						int i = dv.length() - 1;
						while (i >= 0 && dv.charAt(i) == '0')
							i--;
						if (dv.charAt(i) == '.')
							dv = dv.substring(0, i);
					}
					try {
						dt = Long.valueOf(dv);
					} catch (NumberFormatException e2) {
						dt = null;
						// Unlike the integer converter, the original stored data is reported, not
						// the trimmed string.
						reportConversionError(col, ir, DataType.BigInt, dh.getData(), e.getClass().getSimpleName());
					}
				}
			}
			break;

		case Numeric:
		case Decimal:
			dh = (DataHolder) de;
			BigDecimal dc = (BigDecimal) dh.getData();
			// Out-of-range decimals are reported before the fraction check, which reports values
			// such as 1.5 as data loss.
			if (dc.compareTo(IntegerType.MAX_LONG_DECIMAL) > 0 || dc.compareTo(IntegerType.MIN_LONG_DECIMAL) < 0)
				reportOutOfRange(col, ir, DataType.BigInt, dh.getData());
			else if (isIntegral(dc))
				dt = NumberFactory.ofLong(dc.longValue());
			else {
				reportDataLoss(col, ir, DataType.BigInt, dh.getData(), dc, false);
			}
			break;

		// These types have no long meaning; each is rendered with appendTo for the unsupported
		// report.
		case Row:
		case UDT:
		case Tuple:
		case Hierarchy:
		case Map:
		case List:
		case Set:
		case JSON:
		case Date:
		case Time:
		case TimeWithTimeZone:
		case Timestamp:
		case TimestampWithTimeZone:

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
			reportUnsupported(col, ir, DataType.BigInt, sb.toString());
		}

		// dh is null for unsupported types when passed to the logger.
		AsyncLogger log = s.getLogBuilder();
		if (log.isFinestLoggable()) {
			logConversion(log, ir, dh, de, dt == null ? null : dt.toString(), "PxLong");
		}
		return dt;
	}

	@Override
	public Object convert(AbstractPhoenixSession s, ColumnMetadata col, DataElement de, long dp1, int dp2) {
		return toLong(s, col, de, dp1, dp2);
	}

}
