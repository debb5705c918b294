/*
 * Converts a column element of any source type into a TimestampValue, or null when no conversion
 * applies. convertTimestamp picks a path by the element's data type. Unsupported types are
 * reported. Strings are unwrapped, then parsed as numbers, JSON-style date literals or formatted
 * text. Integers are scaled by the TimestampFactor option and read as milliseconds, decimals are
 * read as seconds, and date or timestamp values pass through. A result with more fractional digits
 * than the requested scale is then rejected, rounded half-even or floored according to
 * DecimalRoundingMethod, and the conversion is logged at the finest level.
 */
package com.welrovo.jdbc.mongodb.phoenix.convert;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataElement;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataHolder;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimestampValue;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.TimestampHandler;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;
import java.util.regex.Pattern;

/**
 * TimestampConverter - convert Zephyr data to java Timestamp
 */
public class TimestampConverter extends ConversionErrors {

    /**
     * Single shared instance; the private constructor keeps callers on getInstance.
     */
    private final static TimestampConverter INSTANCE = new TimestampConverter();
    /**
     * Matches a plain signed decimal with optional fraction and exponent, such as "-12.5" or
     * "1.5e3"; such strings take the numeric path instead of text parsing.
     */
    private final static Pattern NUMBER_PATTERN = Pattern.compile("[-+]?[0-9]*\\.?[0-9]+([eE][+-]?[0-9]+)?");

    /**
     * Matches a wrapped millisecond count with an optional signed hhmm offset, such as
     * "/Date(1500+0130)/"; group 1 is the count and group 2 the offset.
     */
    public static final Pattern DATE_PATTERN =
            Pattern.compile("/Date\\((-?[0-9]+)([+-][0-9]+)?\\)/");
    private final static BigDecimal NANOS_PER_SECOND = new BigDecimal(1000000000);
    /**
     * Indexed by scale - 1: dividing and remultiplying a nine-digit nanosecond value by the entry
     * keeps only scale digits, e.g. scale 3 uses 1000000.
     */
    private static final int[] PRECISION_DIVISORS = { 100000000, 10000000, 1000000, 100000, 10000, 1000, 100, 10 };

    private TimestampConverter() {
    }

    public static TimestampConverter getInstance() {
        return INSTANCE;
    }

    /**
     * session must be non-null because its logger is always read; c may be null. A negative scale
     * skips the scale check. Returns null for empty strings, unsupported types, parse failures and
     * types not listed below.
     */
    public TimestampValue convertTimestamp(AbstractPhoenixSession session, ColumnMetadata c, DataElement element, long maxLength, int scale) {
        DataType srcType = element.getDataType();
        DataHolder dataHolder = null;
        TimestampValue tmp = null;
        switch (srcType) {
        case Row:
        case UDT:
        case Tuple:
        case Set:
        case List:
        case Map:
        case Binary:
        case Blob:
        case LongVarBinary:
        case VarBinary:
        case GUID:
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
        case Hierarchy:
        case Bit:
        case Boolean:
        case Time:
        case TimeWithTimeZone:
        case SmallInt:
        case TinyInt:
            // The element is rendered to text only for the error report; the result stays null
            // when the report returns.
            StringBuilder sb = new StringBuilder();
            element.appendTo(sb, true);
            reportUnsupportedConversion(c, srcType, DataType.Timestamp, sb.toString());
            break;

        case Clob:
        case LongVarChar:
        case VarChar:
        case VarCharIgnoreCase:
        case Char:
        case NVarChar:
        {
            dataHolder = (DataHolder)element;
            String str = getStringValue(c, dataHolder);
            if (!StringUtils.isNullOrEmpty(str)) {
                // Quoted literals such as datetime'X' or dateTimeOffset'X' are unwrapped to X; a
                // trailing quote also bypasses the number and JSON date checks, so the text goes
                // straight to TimestampHandler.
                if (str.length() > 0 && str.charAt(str.length() - 1) == '\'') {
                    if (str.startsWith("datetime'")) {
                        str = str.substring(9, str.length() - 1);
                    } else if (str.startsWith("dateTimeOffset'")) {
                        str = str.substring(15, str.length() - 1);
                    }
                }
                else if (NUMBER_PATTERN.matcher(str).matches()) {
                    // A numeric string is read as seconds, not milliseconds, after TimestampFactor
                    // scaling; break leaves the switch and skips text parsing.
                    tmp = parseDecimal(c, srcType, str, scale, session.getOptions().getLong("TimestampFactor"));
                    break;
                } else if (DATE_PATTERN.matcher(str).matches()) {
                    tmp = parseJsonDate(str);
                    break;
                }
                try {
                    String format = null;
                    boolean canIgnoreError = false;
                    // Formatting and the ignore-error flag come from the column definition; with
                    // no metadata the text is parsed with no format and errors are not ignored.
                    if (c != null) {
                        BaseColumn columnDef = (BaseColumn)c.getColumnDef();
                        format = columnDef.getFormatting();
                        canIgnoreError = columnDef.canIgnoreError();
                    }
                    // 93 is java.sql.Types.TIMESTAMP
                    tmp = TimestampHandler.parseTimestamp(str, Types.TIMESTAMP, format, canIgnoreError);
                } catch (Exception ex) {
                    tmp = null;
                    // A parse failure is reported with the original held value and the exception
                    // class name, and the result is null.
                    reportConversionError(c, srcType, DataType.Timestamp, dataHolder.getData(), ex.getClass().getSimpleName());
                }
            }
            break;
        }
        case BigInt:
            dataHolder = (DataHolder)element;
            // The factor is applied before splitting; floorDiv and floorMod keep nanos
            // non-negative, e.g. -1500 ms gives -2 seconds and 500000000 nanos, with the session's
            // zone offset.
            long millis = applyTimestampFactor(session, (long)dataHolder.getData());
            tmp = NumberFactory.timestampWithZone(Math.floorDiv(millis, 1000L), ((int)Math.floorMod(millis, 1000L)) * 1000000, getTimeZoneOffset(session));
            break;
        case Integer:
            dataHolder = (DataHolder)element;
            // Same as BigInt after widening the int to long, so the factor multiplication happens
            // in long arithmetic.
            millis = applyTimestampFactor(session, (int)dataHolder.getData());
            tmp = NumberFactory.timestampWithZone(Math.floorDiv(millis, 1000L), ((int)Math.floorMod(millis, 1000L)) * 1000000, getTimeZoneOffset(session));
            break;
        case Decimal:
        case Numeric:
        case Double:
        case Float:
        case Real:
            dataHolder = (DataHolder)element;
            // Decimal types are parsed from their string form and read as seconds with a zero
            // offset.
            tmp = parseDecimal(c, srcType, dataHolder.getData().toString(), scale, session.getOptions().getLong("TimestampFactor"));
            break;
        case Date:
        case Timestamp:
        case TimestampWithTimeZone:
            dataHolder = (DataHolder)element;
            // Date and timestamp values are already TimestampValue and are returned as held, still
            // subject to the scale check below.
            tmp = (TimestampValue)dataHolder.getData();
            break;
        default:
            break;
        }

        // Check for scale
        if (tmp != null) {
            int ns = tmp.getNanos();
            int decimalPlaces = getDecimalPlaces(ns);
            // Acts only when the value carries more fractional digits than a non-negative scale,
            // e.g. nanos 123456789 with scale 3.
            if (scale >= 0 && decimalPlaces > scale) {
                dataHolder = (DataHolder)element;
                // DecimalRoundingMethod 3 rejects the value, 1 rounds half-even, 2 floors, and any
                // other value keeps the extra digits.
                int roundConversionMethod = session.getOptions().getInteger("DecimalRoundingMethod");
                long sec = tmp.getLongValue();
                // Passed back as the last timestampWithZone argument so the rebuilt value keeps
                // this field.
                int offset = tmp.getFractionDigits();
                switch (roundConversionMethod) {
                case 3:
                    throw ErrorFactory2.newException(9968, new Object[] { DataType.Timestamp.toString(), scale }   );
                case 1:
                    ns = roundNanos(scale, sec, ns, RoundingMode.HALF_EVEN);
                    // Rounding up can reach a full second, which is carried into the seconds so
                    // nanos stay below 1000000000.
                    if (ns >= 1000000000) {
                        sec++;
                        ns -= 1000000000;
                    }
                    tmp = NumberFactory.timestampWithZone(sec, ns, offset);
                    reportRounding(c, srcType, DataType.Timestamp, dataHolder.getData(), tmp, false);
                    break;
                case 2:
                    ns = roundNanos(scale, sec, ns, RoundingMode.FLOOR);
                    tmp = NumberFactory.timestampWithZone(sec, ns, offset);
                    reportRounding(c, srcType, DataType.Timestamp, dataHolder.getData(), tmp, false);
                    break;
                default:
                    break;
                }
            }
        }

        // dataHolder is still null for unsupported types, so logConversion also receives the raw
        // element.
        AsyncLogger csa = session.getLogBuilder();
        if (csa.isFinestLoggable()) {
            logConversion(csa, srcType, dataHolder, element, tmp == null ? null : tmp.toString(), "PxTimestamp");
        }
        return tmp;
    }

    /**
     * A factor below -1 divides with truncation toward zero, above 1 multiplies, and -1, 0 or 1
     * leave the value unchanged; e.g. factor -1000 turns 1700 into 1.
     */
    private long applyTimestampFactor(AbstractPhoenixSession session, long millis) {
        final long timestampFactor = session.getOptions().getLong("TimestampFactor");
        if (timestampFactor < -1) {
            millis /= -timestampFactor;
        }
        else if (timestampFactor > 1) {
            millis *= timestampFactor;
        }
        return millis;
    }

    /**
     * Parses value as seconds, scales it by multiplier under the same rule as
     * applyTimestampFactor, and truncates the fraction to scale digits; any failure, including a
     * division with no exact decimal result, is reported and yields null.
     */
    private static TimestampValue parseDecimal(ColumnMetadata c, DataType srcType, String value, int scale, long multiplier) {
        try {
            BigDecimal bigDecimal = new BigDecimal(value);
            if (multiplier < -1 || multiplier > 1) {
                if (multiplier < 0) {
                    bigDecimal = bigDecimal.divide(BigDecimal.valueOf(-multiplier));
                }
                else {
                    bigDecimal = bigDecimal.multiply(BigDecimal.valueOf(multiplier));
                }
            }
            // longValue truncates toward zero, so a negative fraction borrows from the seconds:
            // -1.25 gives -1 and -250000000, then -2 seconds and 750000000 nanos.
            long seconds = bigDecimal.longValue();
            int nanos = bigDecimal.subtract(BigDecimal.valueOf(seconds)).multiply(NANOS_PER_SECOND).intValue();
            if (nanos < 0) {
                nanos += 1000000000;
                seconds--;
            }
            // Scale 0 drops the fraction, 1 to 8 truncate rather than round, and other scales keep
            // all nine digits.
            switch (scale) {
            case 0:
                nanos = 0;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                nanos = nanos / PRECISION_DIVISORS[scale - 1] * PRECISION_DIVISORS[scale - 1];
                break;
            }
            // The offset is always 0 here, unlike the integer paths that use the session's offset.
            return NumberFactory.timestampWithZone(seconds, nanos, 0);
        } catch (Exception ex) {
            reportConversionError(c, srcType, DataType.Timestamp, value, ex.getClass().getSimpleName());
            return null;
        }
    }

    /**
     * Reads "/Date(1500+0130)/" as 1500 ms with a +01:30 offset: 1 second, 500000000 nanos, offset
     * 5400 seconds. Expects input already matched by DATE_PATTERN.
     */
    static TimestampValue parseJsonDate(String dateStr) {
        int start, stop;
        long millis = 0;
        char next = ' ';
        int isNeg = 0;
        // Digits start after the six-character prefix and stop before the closing two characters.
        start = 6;
        stop = dateStr.length() - 2;
        int idx = start;
        if (dateStr.charAt(idx) == '-') {
            idx++;
            isNeg = 1;
        }
        for (; idx < stop; ++idx) {
            char digit = dateStr.charAt(idx);
            if (digit < '0' || digit > '9') {
                next = digit;
                break;
            }
            millis = 10 * millis + digit - '0';
        }
        // -isNeg | 1 is 1 when positive and -1 when negative, applying the sign without a branch.
        millis *= -isNeg | 1;
        // The first non-digit decides the offset sign; without one, next stays a space and no
        // offset is read.
        int tzSign = next == '+' ? 1 : (next == '-' ? -1 : 0);
        int seconds = 0;
        if (tzSign != 0) {
            for (++idx; idx < stop; ++idx) {
                char digit = dateStr.charAt(idx);
                if (digit < '0' || digit > '9') {
                    break;
                }
                seconds = 10 * seconds + digit - '0';
            }
            // Offset digits are hhmm, e.g. 130 becomes 1*3600 + 30*60 = 5400 seconds.
            seconds = ((seconds / 100)  * 3600 + (seconds % 100) * 60) * tzSign;
        }
        // Java division truncates, so negative millis borrow a second: -1500 gives -1 and
        // -500000000, then -2 seconds and 500000000 nanos.
        long mSeconds = millis / 1000;
        int nanos = (int)(millis % 1000) * 1000000;
        if (nanos < 0) {
        	nanos += 1000000000;
        	mSeconds--;
        }
        return NumberFactory.timestampWithZone(mSeconds, nanos, seconds);

    }

	/**
	 * Generic entry point; delegates to convertTimestamp.
	 */
	@Override
	public Object convert(AbstractPhoenixSession session, ColumnMetadata c, DataElement element, long maxLength, int scale) {
		return convertTimestamp(session, c, element, maxLength, scale);
	}
}
