/*
 * Converts between text and short-range integers held as Integer. Parsing, reached through toJava,
 * accepts decimal text whose fraction is all zeros, parses it as a long and rejects values outside
 * -32768..32767. The native and query format methods repeat that range check before rendering
 * decimal strings, and the query form has format-specific literals for null. The Object-typed
 * entry points only cast and delegate to these methods.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.type.StringConverter;

public class ShortType extends AbstractTypeConverter {

	/**
	 * Shared instance; the class holds no per-call state.
	 */
	public static final ShortType INSTANCE = new ShortType();

    /**
     * Bounds are widened to long so parsed longs compare without overflow; the error messages
     * report whichever bound was broken.
     */
    private static final long MIN_VALUE = Short.MIN_VALUE;
    private static final long MAX_VALUE = Short.MAX_VALUE;

    /**
     * Strips a fraction made only of zeros, parses the rest as a long, range-checks it and returns
     * an Integer.
     */
    public Integer parseShort(Object text, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        String shortValue = (String) text;
        if (shortValue.indexOf('.') > -1) {
            // Trailing zeros are scanned from the end, and the dot is removed only if the scan
            // reaches it: "12.00" becomes "12", while "12.50" is kept and then fails Long parsing.
            int last = shortValue.length() - 1;
            while (last >= 0 && shortValue.charAt(last) == '0') {
                --last;
            }
            if (shortValue.charAt(last) == '.') {
                // If the value ends with a dot and zeros, i.e xxx.0000, we remove the dot and zeros
                shortValue = shortValue.substring(0, last);
            }
        }

        long result;
        try {
	        // Long parsing accepts a leading sign; any other non-digit, including a leftover
	        // fraction, throws NumberFormatException.
	        result = Long.valueOf(shortValue);
	    } catch (NumberFormatException e) {
	    	// Tolerant columns get null for unparseable text, but the range errors below are still
	    	// thrown.
	    	if (column.canIgnoreError() || column.getNativeType().isErrorIgnorable()) {
	    		return null;
	    	} else {
	    		throw ErrorFactory2.fieldSyntaxError(session,  column, e, null);
	    	}
    	}

        // The check runs on the long, so "40000" is rejected with the upper bound 32767 instead of
        // wrapping to a negative short.
        if (result < MIN_VALUE) {
            throw session.getError().fieldValueOutOfRange(shortValue, MIN_VALUE);
        }
        if (result > MAX_VALUE) {
            throw session.getError().fieldValueOutOfRange(shortValue, MAX_VALUE);
        }
        return NumberFactory.ofLongTruncated(result);
    }

    /**
     * Range-checks the value before rendering decimal text through asInt.
     */
    public Object formatNativeValue(Integer value, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        if (value < MIN_VALUE) {
            throw session.getError().fieldValueOutOfRange(value, MIN_VALUE);
        }
        if (value > MAX_VALUE) {
            throw session.getError().fieldValueOutOfRange(value, MAX_VALUE);
        }
        return Integer.toString(asInt(value, column, session));
    }

    /**
     * Null is rendered as the literal "null" for the two OData formats and as an empty string for
     * one other native formatting; non-null values are range-checked like the native path.
     */
    public Object formatQueryValue(Integer value, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        if (value == null) {
	        	if (column.getNativeType().getFormatting() == BaseType.ODATA2_FORMAT || column.getNativeType().getFormatting() == BaseType.ODATA4_FORMAT) {
	                return "null";
	        	} else if (column.getNativeType().getFormatting() == BaseType.ELOQUA_FORMAT) {
	        		return "";
	        	}
        }
        if (value < MIN_VALUE) {
            throw session.getError().fieldValueOutOfRange(value, MIN_VALUE);
        }
        if (value > MAX_VALUE) {
            throw session.getError().fieldValueOutOfRange(value, MAX_VALUE);
        }
        return Integer.toString(value.intValue());
    }

    /**
     * Decimal rendering is left to StringConverter.formatInteger, with no range check.
     */
    public String formatString(Integer value, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
    	return StringConverter.formatInteger(value);
    }

    @Override
    public int asInt(Object value, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        return ((Integer)value).intValue();
    }

    /**
     * These typed and untyped entry points all cast to Integer and delegate to the parse or format
     * methods above.
     */
    @Override
    public Object asQuery(Object value, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        return formatQueryValue((Integer)value, column, session);
    }

    @Override
    public Object asNative(Object value, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        return formatNativeValue((Integer)value, column, session);
    }

    @Override
    public String toString(Object value, Object column, Object session) throws ConversionException {
        return formatString((Integer)value, (BaseColumn)column, (AbstractPhoenixSession)session);
    }

    @Override
    public Object toQuery(Object value, Object column, Object session) throws ConversionException {
        return formatQueryValue((Integer)value, (BaseColumn)column, (AbstractPhoenixSession)session);
    }

    @Override
    public Object toNative(Object value, Object column, Object session) throws ConversionException {
        return formatNativeValue((Integer)value, (BaseColumn)column, (AbstractPhoenixSession)session);
    }

    @Override
    public Object toJava(Object value, Object column, Object session) throws ConversionException {
        return parseShort(value, (BaseColumn)column, (AbstractPhoenixSession)session);
    }


}
