/*
 * Converts unsigned 32-bit column values (0 to 4294967295) between native text, Long values and
 * decimal text. toJava runs parseUnsignedInt, which drops an all-zero decimal part, parses the
 * text as a long and checks its range. asNative and toNative run checkRangeAndFormat, which
 * returns a decimal String rather than a number. asQuery and toQuery run formatQueryValue, and
 * toString runs formatDisplayValue. Range errors are built by session.getError().
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.type.StringConverter;

/**
 *	Unsigned Integer type
 *
 * Values: 0 - 4294967295
 * 
 * Unsigned integer type, range 0 to 4294967295. Java provides signed
 * integer as an int, so unsigned integer values are provided using a long.
 *
 */
public class UnsignedIntType extends AbstractTypeConverter {

    /**	Unsigned integer type singleton.
     */
    public static final UnsignedIntType INSTANCE = new UnsignedIntType();

    private static final long MIN_VALUE = 0;
    /**
     * The L suffix keeps 0xFFFFFFFFL as the positive long 4294967295; without it, 0xFFFFFFFF is
     * the int -1.
     */
    private static final long MAX_VALUE = 0xFFFFFFFFL;

    
    public Long parseUnsignedInt(Object oNativeValue, BaseColumn column, AbstractPhoenixSession session)
        throws ConversionException
    {
        String sValue = (String) oNativeValue;
        // Strip a decimal part made only of zeros
        if (sValue.indexOf('.') > -1)
        {
            // The value contains a '.', so the scan stops at or before it. "4294967295.000"
            // becomes "4294967295", and "7.10" is kept whole and then fails to parse.
            int i = sValue.length() - 1;
            while (i >= 0 && sValue.charAt(i) == '0')
                i--;
            if (sValue.charAt(i) == '.')
                sValue = sValue.substring(0,i);
        }
        // Parse the value and check it is in range
        long nValue;
        try
        {
            // Numbers beyond the long range also throw NumberFormatException here and take the
            // ignore-or-error path below.
            nValue = Long.valueOf(sValue);
        }
        catch (NumberFormatException ex)
        {
            if (column.canIgnoreError() || column.getNativeType().isErrorIgnorable())
                return null;
            else
                throw ErrorFactory2.fieldSyntaxError(session, column, ex, null);
        }
        // Parsed "4294967296" fails against MAX_VALUE and "-5" fails against MIN_VALUE; the error
        // quotes the trimmed text.
        if (nValue < MIN_VALUE)
            throw session.getError().fieldValueOutOfRange(sValue, MIN_VALUE);
        else if (nValue > MAX_VALUE)
            throw session.getError().fieldValueOutOfRange(sValue, MAX_VALUE);
        return NumberFactory.longOf(nValue);
    }

    
    public String checkRangeAndFormat(Long nValue, BaseColumn column, AbstractPhoenixSession session)
        throws ConversionException
    {
        if (nValue < MIN_VALUE)
            throw session.getError().fieldValueOutOfRange(nValue, MIN_VALUE);
        else if (nValue > MAX_VALUE)
            throw session.getError().fieldValueOutOfRange(nValue, MAX_VALUE);
        // The 32-bit mask in asLong leaves any in-range value unchanged, so 4294967295 becomes the
        // text "4294967295".
        return Long.toString(asLong(nValue, column, session));
    }

    
    public Object formatQueryValue(Long nValue, BaseColumn column, AbstractPhoenixSession session)
        throws ConversionException
    {
        // For a null value, FORMAT_CODE and FORMAT_SQL give "null" and FORMAT_EMPTY gives an empty
        // string.
        if (nValue == null)
        {
            if (column.getNativeType().getFormatting() == BaseType.FORMAT_CODE ||
                column.getNativeType().getFormatting() == BaseType.FORMAT_SQL)
                return "null";
            else if (column.getNativeType().getFormatting() == BaseType.FORMAT_EMPTY)
                return "";
        }
        // Check range
        if (nValue < MIN_VALUE)
            throw session.getError().fieldValueOutOfRange(nValue, MIN_VALUE);
        else if (nValue > MAX_VALUE)
            throw session.getError().fieldValueOutOfRange(nValue, MAX_VALUE);
        // Output is always decimal, including under FORMAT_CODE; this type has no hex form.
        return Long.toString(nValue);
    }

    
    public String formatDisplayValue(Long nValue, BaseColumn column, AbstractPhoenixSession session)
        throws ConversionException
    {
        // Display text comes from StringConverter.stringOf, with no range check or mask.
        return StringConverter.stringOf(nValue);
    }

    @Override
    public long asLong(Object oNativeValue, BaseColumn column, AbstractPhoenixSession session)
        throws ConversionException
    {
        // Needs a Long, since any other Number fails the cast. It keeps the low 32 bits, so -1
        // becomes 4294967295.
        return (((Long) oNativeValue)).longValue() & 0xFFFFFFFFL;
    }
    
    @Override
    public Object asQuery(Object oNativeValue, BaseColumn column, AbstractPhoenixSession session)
            throws ConversionException
    {
        return formatQueryValue((Long)oNativeValue, column, session);
    }
    
    @Override
    public Object asNative(Object oValue, BaseColumn column, AbstractPhoenixSession session)
            throws ConversionException
    {
        return checkRangeAndFormat((Long)oValue, column, session);
    }

    @Override
    public String toString(Object oNativeValue, Object column, Object session)
            throws ConversionException
    {
        return formatDisplayValue((Long)oNativeValue, (BaseColumn)column, (AbstractPhoenixSession)session);
    }

    @Override
    public Object toQuery(Object oNativeValue, Object column, Object session)
            throws ConversionException
    {
        return formatQueryValue((Long)oNativeValue, (BaseColumn)column, (AbstractPhoenixSession)session);
    }

    @Override
    public Object toNative(Object oValue, Object column, Object session)
            throws ConversionException
    {
        return checkRangeAndFormat((Long)oValue, (BaseColumn)column, (AbstractPhoenixSession)session);
    }

    @Override
    public Object toJava(Object oNativeValue, Object column, Object session)
            throws ConversionException
    {
        // The native value must be a String; parsing is the only path that takes text.
        return parseUnsignedInt(oNativeValue, (BaseColumn)column, (AbstractPhoenixSession)session);
    }
}
