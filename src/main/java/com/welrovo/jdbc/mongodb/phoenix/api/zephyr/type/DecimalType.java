/*
 * Converts decimal column values between loose native text, a BigDecimal rounded to the column
 * scale, and plain text for queries, storage and display. toJava runs parseDecimal, which keeps
 * only the sign, the digits and one point, then parses and rounds. The other overrides cast the
 * value to BigDecimal and pass it to the matching format method. The untyped to* overrides also
 * cast column and session, so callers must pass a BaseColumn and an AbstractPhoenixSession.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.type.StringConverter;

/**
 *	Decimal type that rounds decimal places to the column scale.
 *
 */
public class DecimalType extends AbstractTypeConverter {

    /** Decimal type singleton.
     */
    public static final DecimalType INSTANCE = new DecimalType();

    
    public BigDecimal parseDecimal(Object oNativeValue, BaseColumn column, AbstractPhoenixSession session)
        throws ConversionException
    {
        String s = (String) oNativeValue;
        int pos = 0;
        // Only the first separator is kept; -1 never matches afterwards
        int cSep = '.';
        // The buffer cannot overflow: a '-' is written once before the loop and skipped inside it,
        // so at most one character is written per character read.
        char[] ac = new char[s.length()];
        // A minus anywhere in the text makes the result negative, so "5-" and "-5" both give -5.
        if (s.indexOf('-') > -1)
            ac[pos++] = '-';
        // Characters other than digits and the first '.' are dropped, so "1,234.5" gives 1234.5
        // and "1.2.3" gives 1.23.
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == cSep)
            {
                ac[pos++] = '.';
                cSep = -1;
            }
            else if (c >= '0' && c <= '9')
                ac[pos++] = c;
        }
        BigDecimal bd;
        try
        {
            // Text with no digits, such as "" or "-", leaves pos at 0 or 1, and the constructor
            // then throws NumberFormatException.
            bd = new BigDecimal(ac, 0, pos);
        }
        catch (NumberFormatException ex)
        {
            // The column or its native type can turn a syntax error into a null result; otherwise
            // it is reported as a field syntax error for this session.
            if (column.canIgnoreError() || column.getNativeType().isErrorIgnorable())
                return null;
            else
                throw ErrorFactory2.fieldSyntaxError(session, column, ex, null);
        }
        // Round to field scale
        int nScale = column.getScale();
        // Only values with more decimals than the scale are rounded, and HALF_DOWN sends an exact
        // tie toward zero: at scale 2, 1.235 gives 1.23 and 1.236 gives 1.24, while 1.2 keeps
        // scale 1.
        if (bd.scale() > nScale)
            bd = bd.setScale(nScale, RoundingMode.HALF_DOWN);
        return NumberFactory.decimalOf(bd);
    }

    
    public String formatNativeValue(BigDecimal n, BaseColumn column, AbstractPhoenixSession session)
        throws ConversionException
    {
        // The value goes through the inherited asBigDecimal and is then written by toPlainString,
        // which never uses exponent notation.
        return asBigDecimal(n, column, session).toPlainString();
    }

    
    public String formatQueryValue(BigDecimal n, BaseColumn column, AbstractPhoenixSession session)
        throws ConversionException
    {
        // The setting is compared by reference with the BaseType constants. With FORMAT_CODE, 1.50
        // becomes "1.50m" and null becomes "null". With FORMAT_SQL, null becomes "null".
        String sDefaultVal = column.getNativeType().getFormatting();
        if (sDefaultVal == BaseType.FORMAT_CODE)
            return n == null ? "null" : n.toPlainString() + 'm';
       else if (n == null && sDefaultVal == BaseType.FORMAT_SQL)
            return "null";
        else
            return n.toPlainString();
    }

    
    public String formatDisplayValue(BigDecimal n, BaseColumn column, AbstractPhoenixSession session)
        throws ConversionException
    {
        return StringConverter.decimalString(n);
    }
    

    @Override
    public Object asQuery(Object oNativeValue, BaseColumn column, AbstractPhoenixSession session)
            throws ConversionException
    {
        return formatQueryValue((BigDecimal)oNativeValue, column, session);
    }
    
    @Override
    public Object asNative(Object oNativeValue, BaseColumn column, AbstractPhoenixSession session)
            throws ConversionException
    {
        return formatNativeValue((BigDecimal)oNativeValue, column, session);
    }

    @Override
    public String toString(Object oNativeValue, Object column, Object session)
            throws ConversionException
    {
        return formatDisplayValue((BigDecimal)oNativeValue, (BaseColumn)column, (AbstractPhoenixSession)session);
    }

    @Override
    public Object toQuery(Object oNativeValue, Object column, Object session)
            throws ConversionException
    {
        return formatQueryValue((BigDecimal)oNativeValue, (BaseColumn)column, (AbstractPhoenixSession)session);
    }

    @Override
    public Object toNative(Object oValue, Object column, Object session)
            throws ConversionException
    {
        return formatNativeValue((BigDecimal)oValue, (BaseColumn)column, (AbstractPhoenixSession)session);
    }

    @Override
    public Object toJava(Object oNativeValue, Object column, Object session)
            throws ConversionException
    {
        return parseDecimal(oNativeValue, (BaseColumn)column, (AbstractPhoenixSession)session);
    }
}
