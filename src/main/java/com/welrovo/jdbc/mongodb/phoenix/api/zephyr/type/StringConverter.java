package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DisplayFormat;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;

import java.util.regex.Matcher;

/**
 * String converter: toJava applies column formatting, toNative truncates to precision, toQuery
 * quotes per the native type, and toString abbreviates for display.
 */
public class StringConverter extends AbstractTypeConverter {
    // //////////////////////////////////////////////////////////////////////////////////////////
    // CLASS VARIABLES
    // //////////////////////////////////////////////////////////////////////////////////////////

    public static final StringConverter STRING_INSTANCE = new StringConverter();

    /**
     * Apply the column's formatting to the given string value and truncate
     * it to the column's precision. Returns null for a null value.
     * 
     * @param value
     *            The string value, may be null.
     * @param column
     *            The field that defines the format, precision, etc.
     */
    public String applyFormatting(Object value, BaseColumn column,
            AbstractPhoenixSession session) throws ConversionException {
        if (value == null) {
            return null;
        }
        final String v = (String) value;
        // fall back to a blank format when no formatting applies
        String format = column.getFormatting();
        // The sentinel formats are compared by identity, so only the shared BaseType constants are
        // recognized; an equal but separate string falls through to the switch.
        if (format == null || format.length() <= 1 || format == BaseType.QUOTED_TYPED_FORMAT
                || format == BaseType.QUOTED_FORMAT || format == BaseType.EMPTY_FOR_NULL_FORMAT) {
            // A blank format matches no case below, so only precision truncation applies.
            format = " ";
        }
        String svalue = v;
        switch (format.charAt(0)) {
        case '~': // regex
            // The column's regex must define at least one group; a non-matching value becomes null
            // rather than an error.
            Matcher matcher = column.getRegex().matcher(v);
            if (matcher.matches()) {
                svalue = matcher.group(1);
            } else {
                svalue = null;
            }
            break;

        case '*': {
            // The format is the marker, a pad character, then a number; "*05" pads with '0' using
            // a limit of 5 - 1 = 4.
            final int limit = Integer.parseInt(format.substring(2)) - 1;
            svalue = StringUtils.pad((CharSequence) v, limit, format.charAt(1));
            break;
        }

        // substring from a start offset ('-' counts from the end),
        // optionally limited by a length after ','
        case '+':
        case '-': {
            final int index = format.indexOf(',');
            int start, end;
            if (index == -1) {
                start = Integer.parseInt(format.substring(1));
                if (format.charAt(0) == '-') {
                    // With '-', the offset counts back from the end: "-3" on "abcdef" gives start
                    // 3 and the result "def".
                    start = v.length() - start;
                }
                end = v.length();
            } else {
                start = Integer.parseInt(format.substring(1, index));
                if (format.charAt(0) == '-') {
                    start = v.length() - start;
                }
                // With a length, "+1,2" on "abcdef" gives start 1 and end min(6, 3) = 3, so the
                // result is "bc".
                end = Math.min(v.length(),
                        start + Integer.parseInt(format.substring(index + 1)));
            }
            // An offset past the end would make substring throw; this returns an empty string
            // instead. A negative start, from '-' larger than the length, still throws.
            if (start > end) {
                svalue = "";
                break;
            }
            svalue = v.substring(start, end);
            break;
        }

        // a value equal to the rest of the format becomes null
        case '^':
            // "^N/A" turns the exact value "N/A" into null.
            if (format.substring(1).equals(v)) {
                svalue = null;
            }
            break;
        }

        // truncate to the column's precision
        if (svalue != null && svalue.length() > column.getPrecision()) {
            svalue = svalue.substring(0, column.getPrecision());
        }

        return NumberFactory.stringValue(svalue);
    }

    /**
     * Truncate the string to the field's precision.
     * 
     * @param value
     *            Value to truncate.
     * @param column
     *            The field that defines the precision.
     */
    public Object truncateToPrecision(String value, BaseColumn column,
            AbstractPhoenixSession session) throws ConversionException {
        String retVal = value;
        // A null value throws NullPointerException here.
        if (retVal.length() > column.getPrecision()) {
            retVal = retVal.substring(0, (column).getPrecision());
        }
        return retVal;
    }

    /**
     * Formatting for queries.
     * 
     * @param value
     *            Value to format.
     * @param column
     *            The field whose native type defines the query format.
     */
    public Object formatQuery(String value, BaseColumn column,
            AbstractPhoenixSession session) throws ConversionException {
        // Single quotes are doubled for the literal, so O'Brien becomes 'O''Brien'; a null becomes
        // the unquoted word null.
        if ((column).getNativeType().getFormatting() == BaseType.QUOTED_TYPED_FORMAT
                || (column.getNativeType().getFormatting() == BaseType.QUOTED_FORMAT)) {
            if (value == null) {
                return "null";
            }
            if (value.indexOf('\'') == -1) {
                return "\'" + value + "\'";
            }
            return "\'" + value.replace("'", "''") + "\'";
        } else if ((column.getNativeType().getFormatting()) == BaseType.EMPTY_FOR_NULL_FORMAT) {
            // This format writes null as an empty string; every other format returns the value
            // unchanged, null included.
            return (value == null) ? "" : value;
        }
        return value;
    }

    /**
     * Display form of the given string.
     * 
     * @param value
     *            Value to display.
     * @param column
     *            The field information.
     */
    public String formatForDisplay(String value, BaseColumn column,
            AbstractPhoenixSession session) throws ConversionException {
        // Display text is capped at 128 characters.
        return DisplayFormat.abbreviate(value, 128);
    }

    @Override
    public Object asQuery(Object value, BaseColumn containingColumn,
            AbstractPhoenixSession session) throws ConversionException {
        return formatQuery((String) value, containingColumn, session);
    }

    @Override
    public Object asNative(Object value, BaseColumn containingColumn,
            AbstractPhoenixSession session) throws ConversionException {
        return truncateToPrecision((String) value, containingColumn, session);
    }

    @Override
    public String toString(Object value, Object containingColumn,
            Object encodingFlags) throws ConversionException {
        return formatForDisplay((String) value, (BaseColumn) containingColumn,
                (AbstractPhoenixSession) encodingFlags);
    }

    @Override
    public Object toQuery(Object value, Object containingColumn,
            Object encodingFlags) throws ConversionException {
        return formatQuery((String) value, (BaseColumn) containingColumn,
                (AbstractPhoenixSession) encodingFlags);
    }

    @Override
    public Object toNative(Object value, Object containingColumn,
            Object encodingFlags) throws ConversionException {
        return truncateToPrecision((String) value,
                (BaseColumn) containingColumn,
                (AbstractPhoenixSession) encodingFlags);
    }

    @Override
    public Object toJava(Object value, Object containingColumn,
            Object encodingFlags) throws ConversionException {
        return applyFormatting(value, (BaseColumn) containingColumn,
                (AbstractPhoenixSession) encodingFlags);
    }

}
