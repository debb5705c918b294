/*
 * Converts one DataElement to a Java Integer, choosing the rule by the element's DataType. The
 * single shared instance is reached through getInstance, and the inherited convert entry point
 * delegates to toInteger. Values that are out of range, lossy or unparseable, and types with no
 * integer meaning, go to the report methods inherited from ConversionErrors, leaving the result
 * null. Every path ends by logging the outcome at finest level and returning the Integer or null.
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

public class IntegerConverter extends ConversionErrors {

	/**
	 * The only instance; the private constructor keeps callers on getInstance.
	 */
	private final static IntegerConverter INSTANCE = new IntegerConverter();

	private IntegerConverter() {
	}

	public static IntegerConverter getInstance() {
		return INSTANCE;

	}

	/**
	 * dp1 and dp2 are not used here; on every report path dt stays null.
	 */
	public Integer toInteger(AbstractPhoenixSession s, ColumnMetadata col, DataElement de, long dp1, int dp2)
			 {

		DataType ir = de.getDataType();
		DataHolder dh = null;
		Integer dt = null;
		switch (ir) {
		case Integer:
		case Position:
		case SmallInt:
			dh = (DataHolder) de;
			dt = NumberFactory.canonicalInteger((Integer) dh.getData());
			break;

		case TinyInt:
			dh = (DataHolder) de;
			// hexadecimal text is accepted when type syntax flag 2 is set
			if ((s.getTypeSyntax() & 2) != 0
					&& dh.getData() instanceof String) {
				// Base-16 parse, so "ff" gives 255; a NumberFormatException here is not caught
				// inside this case and reaches the caller.
				dt = Integer.parseInt((String) dh.getData(), 16);
			} else {
				dt = NumberFactory.canonicalInteger((Integer) dh.getData());
			}
			break;

		case BigInt:
			dh = (DataHolder) de;
			long dv = (Long) dh.getData();
			// Range check before narrowing, so 3000000000L (above 2147483647) is reported as out
			// of range instead of wrapping.
			if (dv > Integer.MAX_VALUE || dv < Integer.MIN_VALUE)
				reportOutOfRange(col, ir, DataType.Integer, dh.getData());
			else
				dt = NumberFactory.ofLongTruncated(dv);
			break;

		case Bit:
		case Boolean:
			dh = (DataHolder) de;
			// True maps to 1 and false to the shared zero.
			dt = (Boolean) dh.getData() ? 1 : NumberFactory.INTEGER_ZERO;
			break;

		case Float:
		case Double:
		case Real:
			dh = (DataHolder) de;
			double fltV = (Double) dh.getData();
			// The bounds are Integer.MAX_VALUE and MIN_VALUE written as doubles.
			if (fltV > 2.147483647E9 || fltV < -2.147483648E9)
				reportOutOfRange(col, ir, DataType.Integer, dh.getData());
			else {
				// The cast truncates toward zero, so 2.5 gives 2, which differs from 2.5 and is
				// reported as data loss with 2 as the truncated value; 3.0 passes.
				int intV = (int) fltV;
				if (intV == fltV)
					dt = NumberFactory.ofInt(intV);
				else {
					reportDataLoss(col, ir, DataType.Integer, dh.getData(), intV, false);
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
			String str = getStringData(col, dh);
			if (str != null) {

				try {
					// Plain integer text takes this fast path; anything else falls into the retry
					// below.
					dt = NumberFactory.ofInt(Integer.parseInt(str));
				} catch (Exception e) {
					// remove the dot at the end
					if (str.indexOf('.') > -1) {
						// Trailing zeros are skipped and a dot reached directly is cut off, so
						// "12.000" and "12." both become "12", while "12.50" stops at '5' and
						// stays unparseable.
						int i = str.length() - 1;
						while (i >= 0 && str.charAt(i) == '0')
							i--;
						if (str.charAt(i) == '.')
							str = str.substring(0, i);
					}
					try {
						dt = Integer.valueOf(str);
					} catch (NumberFormatException e1) {
						dt = null;
						// The reported reason is the simple name of the first parse's exception,
						// with the trimmed string as the value.
						reportConversionError(col, ir, DataType.Integer, str, e.getClass().getSimpleName());
					}
				}
			}
			break;

		case Numeric:
		case Decimal:
			dh = (DataHolder) de;
			BigDecimal dc = (BigDecimal) dh.getData();

			// Decimals outside the int range are reported first; within range, a fractional value
			// such as 7.5 is reported as data loss with the BigDecimal itself.
			if (dc.compareTo(IntegerType.MAX_INT_DECIMAL) > 0 || dc.compareTo(IntegerType.MIN_INT_DECIMAL) < 0)
				reportOutOfRange(col, ir, DataType.Integer, dh.getData());
			else if (isIntegral(dc))
				dt = NumberFactory.ofInt(dc.intValue());
			else {
				reportDataLoss(col, ir, DataType.Integer, dh.getData(), dc, false);
			}
			break;

		// Structured, temporal, interval and binary types all fall through to one unsupported
		// report, with the value rendered by appendTo.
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
			reportUnsupported(col, ir, DataType.Integer, sb.toString());
		}

		// dh is still null for the unsupported types and is passed to the logger as is.
		AsyncLogger log = s.getLogBuilder();
		if (log.isFinestLoggable()) {
			logConversion(log, ir, dh, de, dt == null ? null : dt.toString(), "PxInteger");
		}
		return dt;
	}

	@Override
	public Object convert(AbstractPhoenixSession s, ColumnMetadata col, DataElement de, long dp1, int dp2) {
		return toInteger(s, col, de, dp1, dp2);
	}

}
