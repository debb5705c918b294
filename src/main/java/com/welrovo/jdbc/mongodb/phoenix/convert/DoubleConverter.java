/*
 * Converts a data element into a Double according to its source type. Floating values pass
 * through, int-held values widen exactly, and booleans become 1.0 or zero. BigInt and decimal
 * values are checked for lost precision, and strings are parsed after removing one d or f suffix.
 * Each failure goes to a ConversionErrors report and leaves the result null. Temporal, binary,
 * interval and collection types are reported as unsupported, and an optional finest-level log
 * entry follows.
 */
package com.welrovo.jdbc.mongodb.phoenix.convert;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataElement;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataHolder;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;

import java.math.BigDecimal;

/**
 * Converter to DOUBLE
 */
public class DoubleConverter extends ConversionErrors {

	private static final DoubleConverter INSTANCE = new DoubleConverter();
	
	private DoubleConverter() {
		/** Empty constructor */
	}
	
	public static DoubleConverter getInstance() {
		return INSTANCE;
	}

	/**
	 * columnPrecision and columnScale are not read, and a null return means no value was produced.
	 */
	public Double toDouble(AbstractPhoenixSession session, ColumnMetadata col, DataElement element, long columnPrecision, int columnScale) {
		final DataType sourceType = element.getDataType();
		Double result = null;
		DataHolder data = null;

		switch (sourceType) {
		case Double:
		case Float:
		case Real:
			data = (DataHolder) element;
			result =  (Double) data.getData(); 
			break;
		case Integer:
		case SmallInt:
		case TinyInt:
			data = (DataHolder) element;
			Integer intValue = (Integer) data.getData();
			// Every int value is exactly representable as a double, so this widening never loses
			// data.
			result = Double.valueOf(intValue);
			break;
			
		case BigInt: // the conversion may lose precision
			data = (DataHolder) element;
			Long longValue = (Long) data.getData();
			Double longDoubleValue = Double.valueOf(longValue);
			// A round trip back to long detects rounding. For example, 9007199254740993 becomes
			// 9007199254740992.0, so truncation is reported and result stays null.
			if (longDoubleValue.longValue() != longValue.longValue())
				reportTruncation(col, sourceType, DataType.Double, data.getData(), Double.valueOf(longDoubleValue), false);
			else
				result = longDoubleValue;
			break;
			
		case Bit:
		case Boolean:
			data = (DataHolder) element;
			boolean boolValue = (Boolean) data.getData();
            // TRUE maps to a new 1.0 and FALSE to the shared NumberFactory.DOUBLE_ZERO constant.
            result = (boolValue ? new Double(1.0) : NumberFactory.DOUBLE_ZERO);
			break;

		case Decimal: 
		case Numeric:
		    data = (DataHolder) element;
		    BigDecimal decValue = (BigDecimal) data.getData();
		    double doubleVal = decValue.doubleValue();
		    // doubleValue overflows to infinity for magnitudes beyond the double range, such as
		    // 1E400, which is reported as invalid.
		    if ((doubleVal == Double.NEGATIVE_INFINITY) || (doubleVal == Double.POSITIVE_INFINITY))
		        reportInvalidValue(col, sourceType, DataType.Double, data.getData());
		    else if ((decValue.compareTo(new BigDecimal(doubleVal)) != 0) && isStrictMode(session))
		        reportTruncation(col, sourceType, DataType.Double, data.getData(), decValue, false);
		    else
		        result = doubleVal;
			break;
		case Char:
		case Clob:
		case LongVarChar:
		case NVarChar:
		case VarChar:
		case VarCharIgnoreCase:
			data = (DataHolder) element;
			String text = getStringValue(col, data);
			if (text != null) {
				// Strip trailing d|f suffixes
				int len = text.length();
				// Only one trailing lowercase d or f is removed, so "1.5f" parses as 1.5.
				if ((len > 0) && (text.charAt(len-1)=='d' || text.charAt(len-1) == 'f'))
					text = text.substring(0, len - 1);
				
				try {
					result = Double.parseDouble(text);
				} catch (Exception pe) {
					result = null;
					String causedBy = pe.getClass().getSimpleName();					
					reportConversionError(col, sourceType, DataType.Double, data.getData(), causedBy);					
				}
			}
			break;
		case Binary:
		case Blob:
		case LongVarBinary:
		case VarBinary:
		case GUID:
		case Date:
		case Row:
        case UDT:
		case Tuple:
		case Time:
		case TimeWithTimeZone:
		case Timestamp:
		case TimestampWithTimeZone:
		case Set:
		case List:
		case Map:
		case Hierarchy:
		case JSON:
		case Raw:
        case IntervalDay:
        case IntervalDayToHour:
        case IntervalDayToMinute:
        case IntervalDayToSecond:
        case IntervalHour:
        case IntervalHourToMinute:
        case IntervalHourToSecond:
        case IntervalMinute:
        case IntervalMinuteToSecond:
        case IntervalMonth:
        case IntervalSecond:
        case IntervalYear:
        case IntervalYearToMonth:
        case Position:
            StringBuilder sb = new StringBuilder();
            element.appendTo(sb, true);
            reportUnsupportedConversion(col, sourceType, DataType.Double, sb.toString());
            break;         
		}
		
		// Log the conversion result
		final AsyncLogger conversionLogger = session.getLogBuilder();
		if (conversionLogger.isFinestLoggable())
			logConversion(conversionLogger, sourceType, data, element, result==null ? null : result.toString(), "PxDouble");
		
		return result;
	}

	@Override
	public Object convert(AbstractPhoenixSession pxSession, ColumnMetadata col, DataElement element, long columnPrecision, int columnScale) {
		return toDouble(pxSession, col, element, columnPrecision, columnScale);
	}
}
