/*
 * Converts one typed data element into a Boolean for a target column by switching on the element's
 * source data type. Binary, integer, floating and decimal sources give TRUE only for an exact 1
 * and FALSE only for an exact 0. Other values go to the ConversionErrors report helpers, and the
 * result stays null. Text accepts a small set of spellings. Temporal, interval, collection and
 * similar types are reported as unsupported. Except for a matched text value, every path ends in
 * one optional finest-level log call before the result is returned.
 */
package com.welrovo.jdbc.mongodb.phoenix.convert;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataElement;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataHolder;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BinaryValue;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

import java.math.BigDecimal;

/**
 * Converter to BOOLEAN
 */
public class BooleanConverter extends ConversionErrors {

	/**
	 * The single shared instance; the private constructor below keeps callers on getInstance.
	 */
	private static final BooleanConverter INSTANCE = new BooleanConverter();
	
	private BooleanConverter() {
		/** Empty constructor */
	}
	
	public static BooleanConverter getInstance() {
		return INSTANCE;
	}

	/**
	 * columnPrecision and columnScale are part of the shared convert signature but are not read
	 * here, and null is returned whenever no value could be produced.
	 */
	public Boolean toBoolean(AbstractPhoenixSession pxSession, ColumnMetadata col, DataElement element, long columnPrecision, int columnScale) {
		DataType sourceType = element.getDataType();
		Boolean result = null;
		DataHolder data = null;

		// There is no default branch, so a source type named by no case returns null without any
		// report.
		switch (sourceType) {
		case Bit:
		case Binary:
		case Blob:
		case LongVarBinary:
		case VarBinary:
			data = (DataHolder) element;
			// The holder's data must be a BinaryValue. Only a single byte maps: {1} gives TRUE and
			// {0} gives FALSE. {2} is reported as invalid, an empty array as invalid, and {1,0} as
			// truncation, each leaving result null.
			byte [] dataBytes = ((BinaryValue) data.getData()).getBytes();
			if (dataBytes.length > 1)
				reportTruncation(col, sourceType, DataType.Boolean, data.getData(), dataBytes, false);
			else if (dataBytes.length == 0)
				reportInvalidValue(col, sourceType, DataType.Boolean, data.getData());
			else if (dataBytes[0] == 1)
				result = Boolean.TRUE;
			else if (dataBytes[0] == 0)
				result = Boolean.FALSE;
			else
				reportInvalidValue(col, sourceType, DataType.Boolean, data.getData());
			break;
		case Boolean:
			data = (DataHolder) element;
			result = (Boolean) data.getData();
			break;
		case BigInt:
			data = (DataHolder) element;
			// Unboxes the Long, so 1 gives TRUE, 0 gives FALSE, and 5 is reported as invalid.
			long bigIntValue = (Long)data.getData();
			if (bigIntValue == 1)
				result = Boolean.TRUE;
			else if (bigIntValue == 0)
				result = Boolean.FALSE;
			else
				reportInvalidValue(col, sourceType, DataType.Boolean, data.getData());			
			break;
		case SmallInt:
		case TinyInt:
		case Integer:
			data = (DataHolder) element;
			// SmallInt and TinyInt values are expected to be held as Integer as well, since all
			// three share this cast.
			int intValue = (Integer)data.getData();
			if (intValue == 1)
				result = Boolean.TRUE;
			else if (intValue == 0)
				result = Boolean.FALSE;
			else
				reportInvalidValue(col, sourceType, DataType.Boolean, data.getData());			
			break;
		case Double:
		case Float:
		case Real:
			data = (DataHolder) element;
			// Double, Float and Real are all held as Double and compared exactly, so 0.9999 or
			// 1e-20 is reported as invalid.
			double doubleValue = (Double)data.getData();
			if (doubleValue == 1)
				result = Boolean.TRUE;
			else if (doubleValue == 0)
				result = Boolean.FALSE;
			else
				reportInvalidValue(col, sourceType, DataType.Boolean, data.getData());			
			break;
		case Decimal:
		case Numeric:
			data = (DataHolder) element;
			BigDecimal bdValue = (BigDecimal)data.getData();
			// compareTo ignores scale, so 1.0 and 0.00 count as an exact 1 and 0.
			if (bdValue.compareTo(BigDecimal.ONE) == 0)
				result = Boolean.TRUE;
			else if (bdValue.compareTo(BigDecimal.ZERO) == 0)
				result = Boolean.FALSE;
			else
				reportInvalidValue(col, sourceType, DataType.Boolean, data.getData());			
			break;
		case Char:
		case Clob:
		case LongVarChar:
		case NVarChar:
		case VarChar:
		case VarCharIgnoreCase:
			data = (DataHolder) element;
			// When getStringValue yields null, the switch exits with result null and no report.
			String stringValue = getStringValue(col, data);
			if (stringValue!=null) {
				// Trimming and upper-casing let " true " or "t" match. A string such as "yes"
				// matches nothing, reaches the break with no report, and returns null.
				stringValue = stringValue.trim().toUpperCase();
				// Recognized text values are returned directly, without logging
				if (stringValue.equals("TRUE") || stringValue.equals("T") || stringValue.equals("1"))
					return Boolean.TRUE;
				else if (stringValue.equals("FALSE") || stringValue.equals("F") || stringValue.equals("0"))
					return Boolean.FALSE;
			}
			break;

		case GUID:
		case Date:
		case Time:
		case Timestamp:
		case TimeWithTimeZone:
		case TimestampWithTimeZone:
		case Row:
		case UDT:
		case Tuple:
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
			// The element renders itself into the builder so the unsupported-conversion report
			// carries its text form.
			StringBuilder sb = new StringBuilder();
			element.appendTo(sb, true);
			reportUnsupportedConversion(col, sourceType, DataType.Boolean, sb.toString());
			break;
		}
		
		// Log the conversion result
		AsyncLogger conversionLogger = pxSession.getLogBuilder();
		// data is still null for the unsupported types, so logConversion also receives the element
		// itself.
		if (conversionLogger.isFinestLoggable())
			logConversion(conversionLogger, sourceType, data, element, result==null ? null : result.toString(), "PxBoolean");
		
		return result;
	}

	@Override
	public Object convert(AbstractPhoenixSession pxSession, ColumnMetadata col, DataElement element, long columnPrecision, int columnScale) {
		// Delegates the generic entry point to toBoolean, boxing nothing extra.
		return toBoolean(pxSession, col, element, columnPrecision, columnScale);
	}
    
}
