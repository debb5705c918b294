/*
 * Converts a data element into a GUID string. GUID values are checked for a 36-character length.
 * Binary values are decoded by UuidCodec when they hold at least 16 bytes. Text is normalized
 * through UUID.fromString after removing an optional guid'...' wrapper. Numeric, boolean,
 * temporal, interval and collection types are reported as unsupported. The result is logged at
 * finest level, if enabled, before returning.
 */
package com.welrovo.jdbc.mongodb.phoenix.convert;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataElement;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataHolder;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BinaryValue;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.UuidCodec;

import java.util.UUID;

/**
 * Converter to GUID
 */
public class GuidConverter extends ConversionErrors {

	private static final GuidConverter INSTANCE = new GuidConverter();
	
	private GuidConverter() {
		/** Empty constructor */
	}
	
	public static GuidConverter getInstance() {
		return INSTANCE;
	}

	/**
	 * columnPrecision and columnScale are not read, and a null return means no GUID was produced.
	 */
	public String toGuid(AbstractPhoenixSession session, ColumnMetadata col, DataElement element, long columnPrecision, int columnScale) {
		DataType sourceType = element.getDataType();
		DataHolder data = null;
		String result = null;		
		switch (sourceType) {
		case GUID:
			data = (DataHolder) element;
			result = (String) data.getData();
			// A GUID value must be 36 characters long, and any other length is reported.
			if (result.length() != 36)
				reportInvalidValue(col, sourceType, DataType.GUID, data.getData());
			break; 
			
		case Binary:
		case Blob:
        case LongVarBinary:
        case VarBinary:
		    data = (DataHolder) element;
			BinaryValue rawData = (BinaryValue) data.getData();
			// Exactly 16 bytes decode silently, fewer than 16 are reported as invalid with a null
			// result, and more than 16 are decoded and then reported as truncation while keeping
			// the decoded string.
			if (rawData.length() == 16)
				result = UuidCodec.bytesToUuidString(rawData.getBytes());
			else if (rawData.length() < 16)
				reportInvalidValue(col, sourceType, DataType.GUID, data.getData());		
			else {
				result =  UuidCodec.bytesToUuidString(rawData.getBytes());
				reportTruncation(col, sourceType, DataType.GUID, data.getData(), result, false);							
			}
			break;
		case Char:
		case Clob:
		case LongVarChar:
		case NVarChar:
		case VarChar:
		case VarCharIgnoreCase:
			data = (DataHolder) element;
			String textData = getStringValue(col, data);
			if (textData != null) {
				// Removes the literal wrapper, so "guid'123e4567-e89b-12d3-a456-426614174000'"
				// leaves the 36 characters between the quotes.
				if (textData.startsWith("guid'") && textData.charAt(textData.length()-1) == '\'')
					textData = textData.substring(5, textData.length()-1);
				try {
					if (!textData.isEmpty()) {
					    // UUID round-tripping returns the lowercase canonical form, so
					    // "123E4567-E89B-12D3-A456-426614174000" comes back lowercased. Empty text
					    // is skipped with a null result and no report.
					    result = UUID.fromString(textData).toString();
					}
				}
				catch (Exception e) {
					// Malformed text is reported as unsupported with the raw stored data rather
					// than the unwrapped text.
					reportUnsupportedConversion(col, sourceType, DataType.GUID, data.getData());
				}
			}
			break;
			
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
		case BigInt:
		case Bit:
		case Boolean:
		case Date:
		case Decimal:
		case Double:
		case Float:
		case Integer:
		case Numeric:
		case Real:
		case SmallInt:
		case Time:
		case TimeWithTimeZone:
		case Timestamp:
		case TimestampWithTimeZone:
		case TinyInt:
			StringBuilder sb = new StringBuilder();
			element.appendTo(sb, true);
			// This is the last case, so falling off its end without a break reaches the logging
			// below as intended.
			reportUnsupportedConversion(col, sourceType, DataType.GUID, sb.toString());
		}
		
		// Log the conversion result
		final AsyncLogger conversionLogger = session.getLogBuilder();
		// The result is already a String, so it is logged directly without null handling.
		if (conversionLogger.isFinestLoggable())
			logConversion(conversionLogger, sourceType, data, element, result, "PxGUID");
		
		return result;
	}
	
	@Override
	public Object convert(AbstractPhoenixSession pxSession, ColumnMetadata col, DataElement element, long columnPrecision, int columnScale) {
		return toGuid(pxSession, col, element, columnPrecision, columnScale);
	}
}
