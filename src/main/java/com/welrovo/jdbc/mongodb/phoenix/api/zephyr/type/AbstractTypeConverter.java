/*
 * Base for column value converters. The untyped TypeAccessor entry points toQuery and toNative
 * cast their arguments, taking the third one as the session, and pass them to the typed hooks
 * asQuery and asNative. Those hooks return the value's toString() unless a subclass such as
 * StringConverter or TimeConverter overrides them or the entry points. The boolean and numeric
 * accessors convert nothing: they only unbox a value that is already the matching wrapper type.
 * toText, getIntValue and getLongValue simply route into asNative, asInt and asLong.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractResultSet;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TypeAccessor;

import java.math.BigDecimal;

/**
 * T is erased, so the (T) casts below check nothing at runtime; a wrong type only shows up when an
 * override casts to its concrete type.
 */
public abstract class AbstractTypeConverter<T> implements TypeAccessor {

    // //////////////////////////////////////////////////////////////////////////////////////////
    // CLASS VARIABLES
    // //////////////////////////////////////////////////////////////////////////////////////////

    static String footprint = "$Revision$";

    /**
     * Returns the native value of this bound value.
     * 
     * @return native field value
     * @throws ConversionException
     *             if value can't be converted
     */
    public Object asNative(T value, BaseColumn containingColumn,
            AbstractPhoenixSession session) throws ConversionException {
        // A null value throws NullPointerException here, so null handling depends on an override.
        return value.toString();
    }

    public boolean asBoolean(Object value, BaseColumn containingColumn,
            AbstractPhoenixSession session) throws ConversionException {
        // Pure unboxing: the String "true" fails with ClassCastException instead of being parsed,
        // and null fails with NullPointerException.
        return (Boolean) value;
    }

    public int asInt(Object value, BaseColumn containingColumn,
            AbstractPhoenixSession session) throws ConversionException {
        // Only an Integer is accepted; a Long such as 5L is not narrowed and fails the cast.
        return (Integer) value;
    }

    public long asLong(Object value, BaseColumn containingColumn,
            AbstractPhoenixSession session) throws ConversionException {
        // A boxed Integer fails here even though it would fit in a long.
        return (Long) value;
    }

    public double asDouble(Object value, BaseColumn containingColumn,
            AbstractPhoenixSession session) throws ConversionException {
        // Only a Double unboxes; an Integer or Float fails the cast.
        return (Double) value;
    }

    public BigDecimal asBigDecimal(Object value, BaseColumn containingColumn,
            AbstractPhoenixSession session) throws ConversionException {
        // Returns the same instance with no change of scale or rounding.
        return (BigDecimal) value;
    }

    /**
     * Query variant of the value.
     * 
     * @return value as used in the query
     * @throws ConversionException
     *             if value can't be converted
     */
    public Object asQuery(T value, BaseColumn containingColumn,
            AbstractPhoenixSession session) throws ConversionException {
        // This default matches asNative, so unless overridden a value's query form is its plain
        // text, with no quoting or escaping.
        return value.toString();
    }

    /**
     * Append value to output, handling NULL values correctly.
     */
    public void appendString(StringBuilder sb, String value,
            BaseColumn containingColumn) {
        // null is written as the marker <NULL>, which keeps it apart from an empty string, which
        // appends nothing.
        if (value == null) {
            sb.append("<NULL>");
        } else {
            sb.append(value);
        }
    }

    /**
     * Long values are not supported; always throws.
     */
    public Object rejectLongValue(String targetType, long value,
            BaseColumn containingColumn, AbstractPhoenixSession session)
            throws ConversionException {
        // Throws an unchecked RuntimeException, not the declared ConversionException, so catch
        // blocks for ConversionException do not intercept it.
        throw new RuntimeException("getLongValue() not supported");
    }

    @Override
    public Object toQuery(Object value, Object containingColumn,
            Object encodingFlags) throws ConversionException {
        // encodingFlags is cast to the session type; any other non-null object fails with
        // ClassCastException before asQuery runs.
        return asQuery((T) value, (BaseColumn) containingColumn,
                (AbstractPhoenixSession) encodingFlags);
    }

    @Override
    public Object toNative(Object value, Object containingColumn,
            Object encodingFlags) throws ConversionException {
        return asNative((T) value, (BaseColumn) containingColumn,
                (AbstractPhoenixSession) encodingFlags);
    }

    /** The native text form of the value. */
    public Object toText(Object value, BaseColumn column, AbstractResultSet rs) throws ConversionException {
        // The session is taken from the result set, so rs must be non-null; the result is whatever
        // asNative gives, such as precision truncation in StringConverter.
        return asNative((T) value, column, rs.getSession());
    }

    /** Same as asInt. */
    public int getIntValue(Object value, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        return asInt(value, column, session);
    }

    /** Same as asLong. */
    public long getLongValue(Object value, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        return asLong(value, column, session);
    }
}
