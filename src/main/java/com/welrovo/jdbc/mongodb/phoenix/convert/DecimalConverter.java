/*
 * Converts a data element into a BigDecimal fitted to a column's precision and scale, in three
 * stages. First, the switch builds a raw value from the source type. Second, strict mode rejects a
 * value with more digits than the column precision. Third, the scale is padded up or reduced using
 * the session option DecimalRoundingMethod. A precision of 68 or a scale of 34 changes two steps:
 * doubles are rounded through DECIMAL128, and values are not padded. The result is logged in plain
 * notation when finest logging is on.
 */
package com.welrovo.jdbc.mongodb.phoenix.convert;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataElement;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataHolder;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class DecimalConverter extends ConversionErrors {

	// singleton
	private static final DecimalConverter INSTANCE = new DecimalConverter();
	
	// Precision and scale for which doubles are converted with DECIMAL128 and not padded
	private final int LEGACY_PRECISION = 68;
	private final int SCALE_LIMIT = 34;
			
	private DecimalConverter() {
		// Empty constructor
	}

	public static DecimalConverter getInstance() {
		return INSTANCE;
	}
			
	/**
	 * A columnPrecision of 0 or less skips the precision check, and a negative columnScale skips
	 * the scale step.
	 */
	public BigDecimal toDecimal(AbstractPhoenixSession pxSession, ColumnMetadata col, DataElement element, long columnPrecision,
            int columnScale) {
		final DataType sourceType = element.getDataType();
	    BigDecimal result = null;
        DataHolder data = null;
        
        // Check for strict mode just once
        final boolean isStrict = isStrictMode(pxSession);
		
		switch (sourceType) {
		case BigInt:
            data = (DataHolder) element;
            long v = (Long) data.getData();
            // A long always fits a BigDecimal exactly, so no report is possible on this path.
            result = new BigDecimal(v);
			break;
		case Integer:
		case TinyInt:
		case SmallInt:
		    data = (DataHolder) element;
            int i = (Integer)data.getData();
            result = new BigDecimal(i);
			break;
		case Bit:
		case Boolean:
		    data = (DataHolder) element;
            // Bit and Boolean are held as Boolean, giving exactly 1 or 0 with scale 0.
            result = ((Boolean)data.getData()) ? BigDecimal.ONE : BigDecimal.ZERO;
			break;
		case Decimal:
		case Numeric:
		    data = (DataHolder) element;
		    // The stored value is kept as is; its scale is adjusted further down.
		    result = (BigDecimal) data.getData();
			break;
		case Double:
		case Float:
		case Real:
		    data = (DataHolder) element;
		    double d = (Double)data.getData();
		    // new BigDecimal(double) keeps the full binary expansion, so 0.1 becomes a 55-digit
		    // value, 0.1000000000000000055511151231257827021181583404541015625. DECIMAL128 rounds
		    // that to 34 digits, 0.1000000000000000055511151231257827.
		    if (columnPrecision == LEGACY_PRECISION || columnScale == SCALE_LIMIT)
		        result = new BigDecimal(d, MathContext.DECIMAL128);
		    else
		        result = new BigDecimal(d);
			break;
		case Char:
		case Clob:
		case LongVarChar:
		case NVarChar:
		case VarChar:
		case VarCharIgnoreCase:
		    data = (DataHolder) element;
		    String s = getStringValue(col, data);
		    if (s != null) {
		        // strip any trailing type-suffixes such as 1234M
		        int len = s.length();
		        // Only one final m or M is removed, so "12.5M" parses as 12.5. "M" alone becomes
		        // empty and fails in the parse below.
		        if ((len > 0) && (s.charAt(len-1) == 'm' || s.charAt(len-1) == 'M'))
		            s = s.substring(0, len - 1);
		        
		        try {
	                result = new BigDecimal(s);
	            } catch (NumberFormatException nfe) {
	                // A bad string such as "abc" or " 1" is reported with the exception message,
	                // and result stays null.
	                reportConversionError(col, sourceType, DataType.Decimal, data.getData(), nfe.getMessage());
	            }
		    }
			break;
		case Binary:
		case Blob:
        case LongVarBinary:
        case VarBinary:
        case Date:
        case Time:
        case Timestamp:
        case TimeWithTimeZone:
        case TimestampWithTimeZone:
		case GUID:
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
            StringBuilder sb = new StringBuilder();
            element.appendTo(sb, true);
            reportUnsupportedConversion(col, sourceType, DataType.Decimal, sb.toString());
            break;
		}
		
        // In strict mode, reject values that exceed the column precision
        if ((result != null) && (columnPrecision > 0) && (result.precision() > columnPrecision)
                && isStrict) {
            reportTruncation(col, sourceType, DataType.Decimal, data.getData(), result, true);
            result = null;
        }

	    // Scale column if needed
		if ((result != null) && (columnScale >= 0)) {
            // Padding is exact. For example, 12.5 with scale 3 becomes 12.500. Legacy precision or
            // scale leaves the value unpadded, but it is still reduced below.
            if ((result.scale() < columnScale) && (columnPrecision != LEGACY_PRECISION) && (columnScale != SCALE_LIMIT)) {
            	// Pad the value to the column scale
                result = result.setScale(columnScale);
            } else if (result.scale() > columnScale) {
            	// Reduce the scale according to the rounding method: either round and report
            	// the lost data, or fail when rounding changes the value.
                data = (DataHolder) element;
                RoundingMode mode = RoundingMode.HALF_EVEN;
                BigDecimal adjusted;
                // Value 2 floors, 1 rounds half-even and reports any change, and 3 rounds
                // half-even but throws error 9959 on any change. Any other value leaves the scale
                // as it was, because there is no default branch.
                int rounding = pxSession.getOptions().getInteger("DecimalRoundingMethod");
                switch (rounding) {
                    case 2:
                        mode = RoundingMode.FLOOR;
                        // FLOOR rounds toward negative infinity. For example, 2.345 at scale 2
                        // becomes 2.34, and -2.341 becomes -2.35.
                        adjusted = result.setScale(columnScale, mode);
                        // compareTo ignores scale, so dropping zeros, as in 2.340 to 2.34, is not
                        // reported.
                        if (adjusted.compareTo(result) != 0)
                            reportTruncation(col, sourceType, DataType.Decimal, data.getData(), adjusted, false);
                        result = adjusted;
                        break;
                    case 1:
                        mode = RoundingMode.HALF_EVEN;
                        // Half-even rounding sends 2.345 to 2.34 and 2.355 to 2.36, with the
                        // change reported each time.
                        adjusted = result.setScale(columnScale, mode);
                        if (adjusted.compareTo(result) != 0)
                            reportTruncation(col, sourceType, DataType.Decimal, data.getData(), adjusted, false);
                        result = adjusted;
                        break;
                    case 3:                                            
                        mode = RoundingMode.HALF_EVEN;
                        adjusted = result.setScale(columnScale, mode);
                        // The exception carries the column precision and scale, and it is thrown
                        // before result is replaced, so no value is returned.
                        if (adjusted.compareTo(result) != 0)
                            throw ErrorFactory2.newException(
                                9959, new Object[] {
                                    Long.valueOf(columnPrecision), Integer.valueOf(columnScale) });
                        result = adjusted;
                        break;
                }

            }
		}
		
		// Log the conversion result
		final AsyncLogger conversionLogger = pxSession.getLogBuilder();
		// toPlainString keeps large or tiny values out of exponent notation in the log.
		if (conversionLogger.isFinestLoggable())
			logConversion(conversionLogger, sourceType, data, element,
					result==null ? null : result.toPlainString(),
					"PxDecimal");
		
		return result;
	}

	@Override
	public Object convert(AbstractPhoenixSession pxSession, ColumnMetadata col, DataElement element, long columnPrecision, int columnScale) {
		return toDecimal(pxSession, col, element, columnPrecision, columnScale);
	}

}
