package com.welrovo.jdbc.mongodb.phoenix.convert;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataElement;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataHolder;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

/**
 * Base of the converters: the rules they share (session time zone, strict rounding, fraction
 * digits) and the reports of values that could not be converted as they were. A report does not
 * stop the conversion: the converter decides whether the value becomes null, is cut or rounded,
 * or raises an error; the report logs what happened to which value of which column.
 *
 * @param <T> the class of the values made
 */
public abstract class ConversionErrors<T> implements Converter<T> {

    /**
     * One logger for all converters; its level decides which reports appear.
     */
    static final Logger LOG = Logger.getLogger("com.welrovo.jdbc.mongodb.phoenix.convert");

    protected ConversionErrors() {
    }

    // ----- reports

    /**
     * A value that could not be read as the target type, e.g. a text that is no number.
     */
    public static void report(ColumnMetadata column, DataType source, DataType target, Object value, String reason) {
        log(Level.WARNING, column, source, target, value, "could not be converted: " + reason);
    }

    protected static void reportConversionError(ColumnMetadata column, DataType source, DataType target, Object value,
            String reason) {
        report(column, source, target, value, reason);
    }

    protected static void reportInvalidValue(ColumnMetadata column, DataType source, DataType target, Object value) {
        log(Level.WARNING, column, source, target, value, "is no valid value of the target type; it is read as null");
    }

    protected static void reportOutOfRange(ColumnMetadata column, DataType source, DataType target, Object value) {
        log(Level.WARNING, column, source, target, value, "is out of the target type's range; it is read as null");
    }

    protected static void reportUnsupportedConversion(ColumnMetadata column, DataType source, DataType target,
            Object value) {
        log(Level.WARNING, column, source, target, value, "has no conversion to the target type; it is read as null");
    }

    protected static void reportUnsupported(ColumnMetadata column, DataType source, DataType target, Object value) {
        reportUnsupportedConversion(column, source, target, value);
    }

    /**
     * A value that did not fit the column: nulled (true) or changed to the result (false).
     */
    protected static void reportDataLoss(ColumnMetadata column, DataType source, DataType target, Object value,
            Object result, boolean nulled) {
        // Data loss logs at INFO, below the WARNING of values that could not be read at all.
        log(Level.INFO, column, source, target, value, nulled ? "does not fit the column; it is read as null"
                : "does not fit the column; it is read as " + text(result));
    }

    protected static void reportTruncation(ColumnMetadata column, DataType source, DataType target, Object value,
            Object result, boolean nulled) {
        reportDataLoss(column, source, target, value, result, nulled);
    }

    protected static void reportRounding(ColumnMetadata column, DataType source, DataType target, Object value,
            Object result, boolean nulled) {
        reportDataLoss(column, source, target, value, result, nulled);
    }

    private static void log(Level level, ColumnMetadata column, DataType source, DataType target, Object value,
            String what) {
        // Checking first skips building the message when the level is off.
        if (LOG.isLoggable(level)) {
            LOG.log(level, "Column " + (column == null ? "(none)" : column.getName()) + ": " + source + " value "
                    + text(value) + " read as " + target + " " + what);
        }
    }

    private static String text(Object value) {
        if (value instanceof byte[]) {
            // Bytes are shown as hex, e.g. {1, 2} as 0x0102; other values are quoted.
            return "0x" + org.hsqldb.lib.StringConverter.byteArrayToHexString((byte[]) value);
        }
        return value == null ? "null" : "'" + value + "'";
    }

    /**
     * Logs (at FINEST) what a conversion made of an element.
     */
    protected static void logConversion(AsyncLogger logger, DataType source, DataHolder<?> holder, DataElement element,
            String result, String converter) {
        // The holder's data is shown when there is a holder, else the element itself.
        Object value = holder != null ? holder.getData() : element;
        logger.log(Level.FINEST, converter + ".convert", source + " " + text(value) + " -> " + text(result));
    }

    // ----- shared rules

    /**
     * The text of a character element, null for a null element.
     */
    protected static String getStringValue(ColumnMetadata column, DataHolder<?> holder) {
        Object data = holder == null ? null : holder.getData();
        return data == null ? null : data.toString();
    }

    protected static String getStringData(ColumnMetadata column, DataHolder<?> holder) {
        return getStringValue(column, holder);
    }

    /**
     * Whether decimal and double values that lose digits are rejected (EnforceDecimalDoubleRounding).
     */
    protected static boolean isStrictMode(AbstractPhoenixSession session) {
        // Without a session rounding is lenient.
        return session != null && session.getOptions().getBoolean("EnforceDecimalDoubleRounding");
    }

    /**
     * The zone displacement, in seconds, values without a zone of their own are read in: that of
     * ClientTimeZone where ApplyClientTimeZone is set, else UTC (0).
     */
    protected static int getSessionTimeZone(AbstractPhoenixSession session) {
        if (session == null || !session.getOptions().getBoolean("ApplyClientTimeZone")) {
            return 0;
        }
        String zone = session.getOptions().getString("ClientTimeZone");
        // An unset or empty ClientTimeZone uses the JVM default zone; an unknown ID gives GMT.
        TimeZone tz = zone == null || zone.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(zone);
        // The offset is that of the current instant, daylight saving included, and applies to all
        // values alike, e.g. 3600 while the zone is one hour ahead of UTC.
        return tz.getOffset(System.currentTimeMillis()) / 1000;
    }

    protected static int getZoneOffset(AbstractPhoenixSession session) {
        return getSessionTimeZone(session);
    }

    protected static int getTimeZoneOffset(AbstractPhoenixSession session) {
        return getSessionTimeZone(session);
    }

    /**
     * Whether a decimal has no fraction, e.g. 12.000.
     */
    protected static boolean isIntegral(BigDecimal value) {
        // Zero counts as integral whatever its scale; a non-positive scale needs no stripping,
        // e.g. 1.2E+3; 12.000 strips to 12, while 12.5 keeps scale 1.
        return value.signum() == 0 || value.scale() <= 0 || value.stripTrailingZeros().scale() <= 0;
    }

    /**
     * The fraction digits nanoseconds need: 0 for 0, 3 for 120000000, 9 for 1.
     */
    protected static int countFractionDigits(int nanos) {
        if (nanos == 0) {
            return 0;
        }
        int digits = 9;
        // Strips trailing zeros; e.g. 120000000 is divided seven times to 12, giving 2 (.12), and
        // 123000000 gives 3. Ends since nanos is not 0.
        while (nanos % 10 == 0) {
            nanos /= 10;
            digits--;
        }
        return digits;
    }

    protected static int getDecimalPlaces(int nanos) {
        return countFractionDigits(nanos);
    }

    /**
     * Rounds nanoseconds to the given fraction digits; the result may reach 1000000000, a carry
     * into the seconds the caller applies.
     */
    protected static int roundNanos(int digits, long seconds, int nanos, RoundingMode mode) {
        // Nine or more digits keep nanos; a negative count rounds to whole seconds.
        if (digits >= 9) {
            return nanos;
        }
        // E.g. 3 digits, HALF_UP: 123456789 gives 123000000; 999999999 at 0 digits gives
        // 1000000000.
        BigDecimal fraction = BigDecimal.valueOf(nanos, 9).setScale(Math.max(digits, 0), mode);
        return fraction.movePointRight(9).intValue();
    }
}
