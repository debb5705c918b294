/*
 * Converts a data element into a date-valued TimestampValue. Date and timestamp sources pass
 * through as they are. Integer and floating sources are read as epoch seconds and BigInt as epoch
 * milliseconds; each is floored to a whole 86400000 ms day and built in the session time zone
 * through NumberFactory.timestampWithZone. Strings are parsed by TimestampHandler using the
 * column's formatting setting. Binary, boolean, time, interval and collection types, and also
 * SmallInt and TinyInt, are reported as unsupported. An optional finest-level log entry is written
 * before returning.
 */
package com.welrovo.jdbc.mongodb.phoenix.convert;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataElement;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataHolder;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimestampValue;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.TimestampHandler;

import java.sql.Types;

/**
 * Converter to DATE
 */
public class DateConverter extends ConversionErrors {

	private static final DateConverter INSTANCE = new DateConverter();
	
	private DateConverter() {
		/** Empty constructor */
	}
	
	public static DateConverter getInstance() {
		return INSTANCE;
	}

	/**
	 * columnPrecision and columnScale are not read, and a null result means nothing was converted.
	 */
	public TimestampValue toDate(AbstractPhoenixSession session, ColumnMetadata col, DataElement element, long columnPrecision, int columnScale) {
		TimestampValue result = null;
		DataType sourceType = element.getDataType();
		DataHolder data = null;
		switch (sourceType) {
		case Date:
		case Timestamp:
		case TimestampWithTimeZone:
			data = (DataHolder) element;
			// The stored value is returned unchanged, so a Timestamp keeps its time of day here.
			result = (TimestampValue) data.getData();
			break;
			
		case Integer: 
			data = (DataHolder) element;
			// seconds to milliseconds, truncated to the start of the day (86400000 ms)
			long intValue = ((Integer)(data.getData())).intValue() * 1000L;
			// floorMod rounds negative times down rather than toward zero. For example, 90000 s
			// becomes 90000000 ms minus 3600000, giving 86400 s. -1 s becomes -1000 ms minus
			// 86399000, giving -86400000 ms, the previous day.
			intValue = intValue - Math.floorMod(intValue, 86400000L) ;
			result = NumberFactory.timestampWithZone(intValue / 1000L, 0, getSessionTimeZone(session));
			break;
		case BigInt:
			data = (DataHolder) element;
			// BigInt is taken as milliseconds, unlike Integer. For example, 90061000 floors to
			// 86400000, which is passed on as 86400 seconds.
			long longValue = (Long) (data.getData());
			longValue = longValue - Math.floorMod(longValue, 86400000L);
			result = NumberFactory.timestampWithZone(longValue / 1000L, 0, getSessionTimeZone(session));
			break;
		case Decimal:
		case Numeric:
		case Double:
		case Float:
		case Real:
			data = (DataHolder) element;
			try {
				// Parsing through toString lets BigDecimal and Double share one path. Fractions
				// survive to milliseconds, so 1.5 becomes 1500 ms before flooring.
				double doubleValue = Double.parseDouble(data.getData().toString()); 
				longValue = (long)(doubleValue * 1000); 
				longValue = longValue - Math.floorMod(longValue, 86400000L);
				result = NumberFactory.timestampWithZone(longValue / 1000L, 0, getSessionTimeZone(session));
				
			} catch (Exception e) {
				result = null;
				String causedBy = e.getClass().getSimpleName();
				// Any failure is reported with the exception's simple class name, and result stays
				// null.
				reportConversionError(col, sourceType, DataType.Date, data.getData(), causedBy);
			}
			break;
		case Char:
		case Clob:
		case LongVarChar:
		case NVarChar:
		case VarChar:
		case VarCharIgnoreCase:
			data = (DataHolder) element;
			String dateString = getStringValue(col, data);
			// Strings that StringUtils.isEmpty accepts are skipped with no report, and the result
			// stays null.
			if (!StringUtils.isEmpty(dateString)) {
				try {
					String dateFormat = null;
					boolean isoOnly = false;
					// Without column metadata, the parser gets a null format and a false flag.
					// Otherwise both come from the column definition, which must be a BaseColumn.
					if (col != null) {
						BaseColumn zc = (BaseColumn) col.getColumnDef();
						dateFormat = zc.getFormatting();
						isoOnly = zc.canIgnoreError();
					}	
					// Types.DATE tells the shared timestamp parser which SQL type the text is
					// meant to produce.
					result = TimestampHandler.parseTimestamp(dateString, Types.DATE, dateFormat, isoOnly);
				} catch (Exception e) {
					result = null;
					String causedBy = e.getClass().getSimpleName();
					reportConversionError(col, sourceType, DataType.Date, dateString, causedBy);
				}
			}			
			break;
		case VarBinary:
		case LongVarBinary:
		case Binary:
		case Blob:
		case Bit:
		case Boolean:
		case GUID:
		case Time:
		case TimeWithTimeZone:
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
		// SmallInt and TinyInt are reported here even though Integer is converted above.
		case SmallInt:
		case TinyInt:
			StringBuilder sb = new StringBuilder();
			element.appendTo(sb, true);
			reportUnsupportedConversion(col, sourceType, DataType.Date, sb.toString());
			break;
		}

		// Log the conversion result
		final AsyncLogger conversionLogger = session.getLogBuilder();
		// Only the result's toString is logged, and only when finest logging is enabled.
		if (conversionLogger.isFinestLoggable())
			logConversion(conversionLogger, sourceType, data, element, result==null ? null : result.toString(), "PxDate");
		
		return result;
	}

	@Override
	public Object convert(AbstractPhoenixSession pxSession, ColumnMetadata col, DataElement element, long columnPrecision, int columnScale) {
		return toDate(pxSession, col, element, columnPrecision, columnScale);
	}
}
