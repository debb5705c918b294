/*
 * Converts column values between text and Integer objects held to the signed byte range -128..127.
 * toJava parses incoming text through parseByte. toQuery and asQuery render a value through
 * toQueryString, toNative and asNative through toNativeString, and toString formats it for
 * display. The Object-typed entry points cast their arguments and delegate to these typed methods,
 * and the shared INSTANCE carries only constants.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.type.StringConverter;

public class ByteType extends AbstractTypeConverter {
    public static final ByteType INSTANCE = new ByteType();
    /**
     * Bounds are widened to long so that a parsed long can be compared before it is narrowed.
     */
    private static final long MIN_VALUE = Byte.MIN_VALUE;
    private static final long MAX_VALUE = Byte.MAX_VALUE;

    /**
     * Accepts text holding a whole number, optionally with a fractional part of zeros, and returns
     * it as an Integer within the byte range. Unparseable text yields null when the column or its
     * native type allows errors to be ignored; otherwise a syntax error is thrown.
     */
    public Integer parseByte(Object obj, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        String nativeValue = (String) obj;
        // Strip trailing zeros of a decimal, and the dot if nothing is left after it
        if (nativeValue.indexOf('.') > -1) {
            // The text contains a dot, so the backward scan stops at the dot at the latest and i
            // never drops below zero. For example, "12.00" scans past both zeros to the dot and
            // becomes "12", while "1.50" stops at '5', keeps its dot and then fails in
            // Long.valueOf.
            int i = nativeValue.length() - 1;
            while (i >= 0 && nativeValue.charAt(i) == '0') {
                i--;
            }
            if (nativeValue.charAt(i) == '.') {
                nativeValue = nativeValue.substring(0, i);
            }
        }
        long fv;
        try {
            fv = Long.valueOf(nativeValue);
        } catch (NumberFormatException e) {
            if (column.canIgnoreError() || column.getNativeType().isErrorIgnorable()) {
                return null;
            } else {
                throw ErrorFactory2.fieldSyntaxError(session, column, e, null);
            }
        }
        // The error carries the original text and the bound crossed; for example, "200" exceeds
        // 127 and reports MAX_VALUE.
        if (fv < MIN_VALUE) {
            throw session.getError().fieldValueOutOfRange(obj, Long.valueOf(MIN_VALUE));
        } else if (fv > MAX_VALUE) {
            throw session.getError().fieldValueOutOfRange(obj, Long.valueOf(MAX_VALUE));
        } else {
            return NumberFactory.toInteger(fv);
        }
    }

    /**
     * Rejects values outside -128..127 before getIntValue narrows them, so the rendered text
     * matches the input; for example, 100 becomes "100".
     */
    public Object toNativeString(Integer obj, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        if (((long) obj) < MIN_VALUE) {
            throw session.getError().fieldValueOutOfRange(obj, MIN_VALUE);
        } else if (((long) obj) > MAX_VALUE) {
            throw session.getError().fieldValueOutOfRange(obj, Long.valueOf(MAX_VALUE));
        } else {
            return Integer.toString(getIntValue((Object) obj, column, session));
        }
    }

    public Object toQueryString(Integer obj, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        if (obj == null) {
            // A null value becomes the literal null for SHELL and JSON formatting and an empty
            // string for TEXT.
            if ((column.getNativeType().getFormatting() == BaseType.SHELL) || (column.getNativeType().getFormatting() == BaseType.JSON)) {
                return "null";
            } else if (column.getNativeType().getFormatting() == BaseType.TEXT) {
                return "";
            }
        }
        if (((long) obj) < MIN_VALUE) {
            throw session.getError().fieldValueOutOfRange(obj, MIN_VALUE);
        } else if (((long) obj) > MAX_VALUE) {
            throw session.getError().fieldValueOutOfRange(obj, Long.valueOf(MAX_VALUE));
        }
        return Integer.toString(obj);
    }

    public String formatDisplay(Integer obj, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        return StringConverter.format(obj);
    }

    @Override
    public int getIntValue(Object o, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        // Narrows any Number to a byte, so 300 would become 44; toNativeString checks the range
        // first so that this narrowing keeps the value unchanged.
        return ((Number) o).byteValue();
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
        // The incoming value must be a String, because parseByte casts it.
        return parseByte(obj, (BaseColumn) column, (AbstractPhoenixSession) session);
    }
}
