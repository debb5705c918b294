/*
 * Converts column values between text and Long objects. Incoming text passes through parseLong,
 * which trims a zero fraction and parses the text. Outgoing values are rendered by toQueryString,
 * which adds a suffix in shell formatting, by toNativeString and by formatDisplay. The
 * Object-typed methods cast their arguments and delegate, and the stateless INSTANCE is shared.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.type.StringConverter;

public class LongType extends AbstractTypeConverter {
    public static final LongType INSTANCE = new LongType();
    
    /**
     * Has no separate range check: text beyond the long range makes Long.valueOf throw, and then
     * follows the same ignore-or-syntax-error path as malformed text.
     */
    public Long parseLong(Object obj, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        String nativeValue = (String) obj;
        // Strip trailing zeros of a decimal, and the dot if nothing is left after it
        if (nativeValue.indexOf('.') > -1) {
            // Because the text contains a dot, the scan always halts; for example, "5.000" becomes
            // "5".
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
            value = Long.valueOf(nativeValue);
        } catch (NumberFormatException e) {
            if (column.canIgnoreError() || column.getNativeType().isErrorIgnorable()) {
                return null;
            } else {
                throw ErrorFactory2.fieldSyntaxError(session, column, e, null);
            }
        }
        // The parsed long is handed to NumberFactory.toLong to produce the returned object.
        return NumberFactory.toLong(value);
    }
    
    public Object toNativeString(Long obj, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        // Renders the value obtained from the inherited getLongValue.
        return Long.toString(getLongValue((Object) obj, column, session));
    }
    
    public String toQueryString(Long obj, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        // Shell formatting marks the number as a long literal, so 42 becomes "42L", and null
        // becomes the literal null.
        if (column.getNativeType().getFormatting() == BaseType.SHELL) {
            if (obj == null) {
                return "null";
            } else {
                return Long.toString(obj) + 'L';
            }
        } else if (obj == null) {
            // Outside shell formatting, a null value becomes the literal null for JSON and an
            // empty string for TEXT.
            if (column.getNativeType().getFormatting() == BaseType.JSON) {
                return "null";
            } else if (column.getNativeType().getFormatting() == BaseType.TEXT) {
                return "";
            }
        }
        // Non-null values in other formattings are rendered as plain digits with no suffix.
        return Long.toString(obj);
    }
    
    public String formatDisplay(Long obj, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        return StringConverter.format(obj);
    }

    @Override
    public Object asQuery(Object o, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        return toQueryString((Long) o, column, session);
    }

    @Override
    public Object asNative(Object o, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        return toNativeString((Long) o, column, session);
    }
    
    @Override
    public String toString(Object i, Object column, Object session) throws ConversionException {
        return formatDisplay((Long) i, (BaseColumn) column, (AbstractPhoenixSession) session);
    }

    @Override
    public Object toQuery(Object i, Object column, Object session) throws ConversionException {
        return toQueryString((Long) i, (BaseColumn) column, (AbstractPhoenixSession) session);
    }

    @Override
    public Object toNative(Object i, Object column, Object session) throws ConversionException {
        return toNativeString((Long) i, (BaseColumn) column, (AbstractPhoenixSession) session);
    }

    @Override
    public Object toJava(Object obj, Object column, Object session) throws ConversionException {
        // The incoming value must be a String, because parseLong casts it.
        return (Object) parseLong(obj, (BaseColumn) column, (AbstractPhoenixSession) session);
    }
}
