/*
 * Converts unsigned 16-bit column values (0 to 65535) between native text, Integer values and
 * decimal text. toJava runs parseUnsignedShort, which drops an all-zero decimal part, parses the
 * text as a long and checks its range. asNative and toNative run checkRangeAndConvert, asQuery and
 * toQuery run formatQueryValue, and toString runs formatDisplayValue. Range errors are built by
 * session.getError().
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
 *	Unsigned Short Integer type
 *
 * Values: 0 - 65535
 *
 */
public class UnsignedShortType extends AbstractTypeConverter {

    /**	Unsigned short integer type singleton.
     */
    public static final UnsignedShortType INSTANCE = new UnsignedShortType();

    private static final long MIN_VALUE = 0;
    /**
     * 0xFFFF is 65535; the limits are longs, so parsed longs and unboxed Integers are both
     * compared without narrowing.
     */
    private static final long MAX_VALUE = 0xFFFF;

    
    public Integer parseUnsignedShort(Object oNativeValue, BaseColumn column, AbstractPhoenixSession session)
        throws ConversionException
    {
        String sValue = (String) oNativeValue;
        // Strip a decimal part made only of zeros
        if (sValue.indexOf('.') > -1)
        {
            // The value contains a '.', so the scan stops at or before it. "65535.0" becomes
            // "65535", and "3.50" is kept whole and then fails to parse.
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
            // Numbers beyond the long range also throw NumberFormatException and take the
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
        // Parsed "65536" fails against MAX_VALUE and "-1" fails against MIN_VALUE; the error
        // quotes the trimmed text.
        if (nValue < MIN_VALUE)
            throw session.getError().fieldValueOutOfRange(sValue, MIN_VALUE);
        else if (nValue > MAX_VALUE)
            throw session.getError().fieldValueOutOfRange(sValue, MAX_VALUE);
        return NumberFactory.integerOf(nValue);
    }

    
    public Object checkRangeAndConvert(Integer nValue, BaseColumn column, AbstractPhoenixSession session)
        throws ConversionException
    {
        if (nValue < MIN_VALUE)
            throw session.getError().fieldValueOutOfRange(nValue, MIN_VALUE);
        else if (nValue > MAX_VALUE)
            throw session.getError().fieldValueOutOfRange(nValue, MAX_VALUE);
        // Within range the 16-bit mask in asInt leaves the value unchanged, so 40000 returns
        // 40000.
        return Integer.valueOf(asInt(nValue, column, session));
    }

    
    public Object formatQueryValue(Integer nValue, BaseColumn column, AbstractPhoenixSession session)
        throws ConversionException
    {
        // With no braces, the nested if/else-if is the whole body of this if, so both returns
        // apply only to null. A non-null value goes straight to the range check.
        if (nValue == null)
            if (column.getNativeType().getFormatting() == BaseType.FORMAT_CODE ||
                column.getNativeType().getFormatting() == BaseType.FORMAT_SQL)
                return "null";
            else if (column.getNativeType().getFormatting() == BaseType.FORMAT_EMPTY)
                return "";
        // Check range
        if (nValue < MIN_VALUE)
            throw session.getError().fieldValueOutOfRange(nValue, MIN_VALUE);
        else if (nValue > MAX_VALUE)
            throw session.getError().fieldValueOutOfRange(nValue, MAX_VALUE);
        // Output is always decimal, including under FORMAT_CODE.
        return Integer.toString(nValue);
    }

    
    public String formatDisplayValue(Integer nValue, BaseColumn column, AbstractPhoenixSession session)
        throws ConversionException
    {
        // Display text comes from StringConverter.stringOf, with no range check or mask.
        return StringConverter.stringOf(nValue);
    }

    @Override
    public int asInt(Object oNativeValue, BaseColumn column, AbstractPhoenixSession session)
        throws ConversionException
    {
        // Needs an Integer, since any other Number fails the cast. It keeps the low 16 bits, so
        // 70000 becomes 4464 (70000 - 65536).
        return (((Integer) oNativeValue).intValue()) & 0x0000FFFF;
    }
    
    @Override
    public Object asQuery(Object oNativeValue, BaseColumn column, AbstractPhoenixSession session)
            throws ConversionException
    {
        return formatQueryValue((Integer)oNativeValue, column, session);
    }
    
    @Override
    public Object asNative(Object oValue, BaseColumn column, AbstractPhoenixSession session)
            throws ConversionException
    {
        return checkRangeAndConvert((Integer)oValue, column, session);
    }

    @Override
    public String toString(Object oNativeValue, Object column, Object session)
            throws ConversionException
    {
        return formatDisplayValue((Integer)oNativeValue, (BaseColumn)column, (AbstractPhoenixSession)session);
    }

    @Override
    public Object toQuery(Object oNativeValue, Object column, Object session)
            throws ConversionException
    {
        return formatQueryValue((Integer)oNativeValue, (BaseColumn)column, (AbstractPhoenixSession)session);
    }

    @Override
    public Object toNative(Object oValue, Object column, Object session)
            throws ConversionException
    {
        return checkRangeAndConvert((Integer)oValue, (BaseColumn)column, (AbstractPhoenixSession)session);
    }

    @Override
    public Object toJava(Object oNativeValue, Object column, Object session)
            throws ConversionException
    {
        // The native value must be a String; parsing is the only path that takes text.
        return parseUnsignedShort(oNativeValue, (BaseColumn)column, (AbstractPhoenixSession)session);
    }
}
