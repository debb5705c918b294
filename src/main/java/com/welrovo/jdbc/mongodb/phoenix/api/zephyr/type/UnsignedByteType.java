/*
 * Converts unsigned byte column values (0 to 255) between native text, Integer values and text for
 * queries and display. toJava runs parseUnsignedByte, which drops an all-zero decimal part, parses
 * the text as a long and checks its range. asNative and toNative run checkRangeAndConvert, asQuery
 * and toQuery run formatQueryValue, and toString runs formatDisplayValue. Range errors are built
 * by session.getError(), and every output is reduced to its low eight bits.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;

/**
 *	Unsigned Byte type.
 *
 * Values: 0 - 255
 * 
 * Values are held as Java integer values so that the full range of values can be handled.
 *
 */
public class UnsignedByteType extends AbstractTypeConverter {

    /**	Unsigned byte type singleton.
     */
    public static final UnsignedByteType INSTANCE = new UnsignedByteType();

    /**
     * The limits are longs, so parsed longs and unboxed Integers are both compared without
     * narrowing.
     */
    private static final long MIN_VALUE = 0;
    private static final long MAX_VALUE = 0xFF;

    
    public Integer parseUnsignedByte(Object oNativeValue, BaseColumn column, AbstractPhoenixSession session)
        throws ConversionException
    {
        String sValue = (String) oNativeValue;
        // Strip a decimal part made only of zeros
        if (sValue.indexOf('.') > -1)
        {
            // The value contains a '.', so the backward scan over trailing zeros stops at or
            // before it and i stays in range. "12.00" becomes "12", while "12.50" stops at '5', is
            // left whole and then fails to parse.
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
            // Long.valueOf also rejects numbers beyond the long range, and these take the same
            // ignore-or-error path as bad syntax.
            nValue = Long.valueOf(sValue);
        }
        catch (NumberFormatException ex)
        {
            if (column.canIgnoreError() || column.getNativeType().isErrorIgnorable())
                return null;
            else
                throw ErrorFactory2.fieldSyntaxError(session, column, ex, null);
        }
        // Parsed "256" fails against MAX_VALUE and "-1" fails against MIN_VALUE; the error quotes
        // the trimmed text.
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
        // Within 0 to 255 the mask in asInt leaves the value unchanged, so 200 returns 200.
        return Integer.valueOf(asInt(nValue, column, session));
    }

    
    public Object formatQueryValue(Integer nValue, BaseColumn column, AbstractPhoenixSession session)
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
        // FORMAT_CODE writes lower-case hex without padding, so 255 gives "ff" and 10 gives "a";
        // other formats write decimal.
        if (column.getNativeType().getFormatting() == BaseType.FORMAT_CODE)
            return Integer.toHexString(nValue.intValue() & 0xFF);
        return Integer.toString(nValue.intValue() & 0xFF);
    }

    
    public String formatDisplayValue(Integer nValue, BaseColumn column, AbstractPhoenixSession session)
        throws ConversionException
    {
        // Display applies only the mask in asInt, with no range check, so 300 shows as "44" and -1
        // as "255".
        return Integer.toString(asInt(nValue, column, session));
    }

    @Override
    public int asInt(Object oNativeValue, BaseColumn column, AbstractPhoenixSession session)
        throws ConversionException
    {
        // Accepts any Number and keeps its low eight bits, e.g. 300 & 0xFF = 44.
        return (((Number) oNativeValue)).intValue() & 0xFF;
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
        return parseUnsignedByte(oNativeValue, (BaseColumn)column, (AbstractPhoenixSession)session);
    }
}
