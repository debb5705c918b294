/*
 * Converts column values between text and Integer objects within the 32-bit int range. Incoming
 * text goes through parseInteger, which trims a zero fraction, parses the text as a long and
 * range-checks it. Outgoing values go through toQueryString for queries, toNativeString for the
 * native form and formatDisplay for display. The Object-typed methods cast their arguments and
 * delegate to the typed ones, and the stateless INSTANCE can be shared by every column.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.type.StringConverter;

public class IntegerType extends AbstractTypeConverter {
    public static final IntegerType INSTANCE = new IntegerType();
    /**
     * The bounds are kept as long so that a parsed long outside the int range can be detected
     * before it is narrowed.
     */
    private static final long MIN_VALUE = Integer.MIN_VALUE;
    private static final long MAX_VALUE = Integer.MAX_VALUE;

    /**
     * Returns null for unparseable text only when the column or its native type marks errors as
     * ignorable; otherwise it throws the syntax error built by ErrorFactory2.
     */
    public Integer parseInteger(Object obj, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        String nativeValue = (String) obj;
        // Strip trailing zeros of a decimal, and the dot if nothing is left after it
        if (nativeValue.indexOf('.') > -1) {
            // The dot stops the scan, so the index stays valid. For example, "-7.0" becomes "-7",
            // while ".0" becomes an empty string, which Long.valueOf rejects and which then
            // follows the syntax-error path.
            int i = nativeValue.length() - 1;
            while (i >= 0 && nativeValue.charAt(i) == '0') {
                i--;
            }
            if (nativeValue.charAt(i) == '.') {
                nativeValue = nativeValue.substring(0, i);
            }
        }
        long value;
        try {
            // Parsing as a long first lets values such as 3000000000 parse and then be rejected as
            // out of range rather than as syntax errors.
            value = Long.valueOf(nativeValue);
        } catch (NumberFormatException e) {
            if (column.canIgnoreError() || column.getNativeType().isErrorIgnorable()) {
                return null;
            } else {
                throw ErrorFactory2.fieldSyntaxError(session, column, e, null);
            }
        }
        if (value < MIN_VALUE) {
            // Reports the trimmed text, so "3000000000.0" appears as "3000000000" alongside the
            // bound.
            throw session.getError().fieldValueOutOfRange(nativeValue, Long.valueOf(MIN_VALUE));
        } else if (value > MAX_VALUE) {
            throw session.getError().fieldValueOutOfRange(nativeValue, Long.valueOf(MAX_VALUE));
        } else {
            return NumberFactory.toInteger(value);
        }
    }

    public Object toNativeString(Integer obj, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        if (((long) obj) < MIN_VALUE) {
            throw session.getError().fieldValueOutOfRange(obj, Long.valueOf(MIN_VALUE));
        } else if (((long) obj) > MAX_VALUE) {
            throw session.getError().fieldValueOutOfRange(obj, Long.valueOf(MAX_VALUE));
        } else {
            // Renders the value obtained from the inherited getIntValue.
            return Integer.toString(getIntValue((Object) obj, column, session));
        }
    }

    public Object toQueryString(Integer obj, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        if (obj == null) {
            // A null value becomes the literal null for SHELL and JSON formatting and an empty
            // string for TEXT.
            if ((column.getNativeType().getFormatting() == BaseType.SHELL)
                    || (column.getNativeType().getFormatting() == BaseType.JSON)) {
                return "null";
            } else if (column.getNativeType().getFormatting() == BaseType.TEXT) {
                return "";
            }
        }
        long value = obj;
        if (value < MIN_VALUE) {
            throw session.getError().fieldValueOutOfRange(obj, Long.valueOf(MIN_VALUE));
        } else if (value > MAX_VALUE) {
            throw session.getError().fieldValueOutOfRange(obj, Long.valueOf(MAX_VALUE));
        }
        return Integer.toString(obj);
    }

    public String formatDisplay(Integer obj, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        return StringConverter.format(obj);
    }

    @Override
    public Object asQuery(Object o, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        return toQueryString((Integer) o, column, session);
    }

    @Override
    public Object asNative(Object o, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        return toNativeString((Integer) o, column, session);
    }

    @Override
    public String toString(Object i, Object column, Object session) throws ConversionException {
        return formatDisplay((Integer) i, (BaseColumn) column, (AbstractPhoenixSession) session);
    }

    @Override
    public Object toQuery(Object i, Object column, Object session) throws ConversionException {
        return toQueryString((Integer) i, (BaseColumn) column, (AbstractPhoenixSession) session);
    }

    @Override
    public Object toNative(Object i, Object column, Object session) throws ConversionException {
        return toNativeString((Integer) i, (BaseColumn) column, (AbstractPhoenixSession) session);
    }

    @Override
    public Object toJava(Object obj, Object column, Object session) throws ConversionException {
        // The incoming value must be a String, because parseInteger casts it.
        return (Object) parseInteger(obj, (BaseColumn) column, (AbstractPhoenixSession) session);
    }
}
