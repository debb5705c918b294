package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DbBinary;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DisplayFormatter;
import com.welrovo.jdbc.mongodb.phoenix.api.type.QueryFormatting;
import com.welrovo.jdbc.mongodb.phoenix.api.type.ValueFactory;
import com.welrovo.jdbc.mongodb.util.StringUtil;

/**
 * Type manager for bit columns.
 * <p>
 */
public class BitType extends AbstractTypeConverter
{
    /**
     * Parses a bit value from a boolean expression.
     *
     * @param value  the String expression containing the boolean value
     *
     * @param forColumn column definition object
     *
     * @param using the session interface object
     *
     * @return the bit value
     */
    public DbBinary parseBoolean(
            Object value,
            BaseColumn forColumn,
            AbstractPhoenixSession using)
            throws ConversionException
    {
        // Input is lower-cased first, so the true/false checks see one case only. A non-String
        // value fails this cast.
        String sValue = ((String) value).toLowerCase();

        // True is tested before false. Text that is neither returns null when the column or its
        // native type allows ignoring errors; otherwise it is a syntax error.
        if (StringUtil.isTrueString(sValue))
            return ValueFactory.createBit(Boolean.TRUE);
        else if (StringUtil.isFalseString(sValue))
            return ValueFactory.createBit(Boolean.FALSE);
        else if (
                forColumn.canIgnoreError() ||
                forColumn.getNativeType().isErrorIgnorable())
            return null;

        // The original, un-lowered text is reported in the error.
        throw
                ErrorFactory2.fieldSyntaxError(
                        using, forColumn, null, (String) value);
    }


    /**
     * Returns a String containing the native form of a bit value.
     *
     * @param value  the bit value
     *
     * @param forColumn column definition object
     *
     * @param using the session interface object
     *
     * @return the String containing the native form
     */
    public String toBitString(
            DbBinary value,
            BaseColumn forColumn,
            AbstractPhoenixSession using)
            throws ConversionException
    {
        // Only the first byte decides the bit: zero gives "0" and anything else gives "1". The
        // value must hold at least one byte.
        return (value.getBytes()[0] == 0) ? "0" : "1";
    }


    /**
     * Returns a String which can be used in a query for this bit value.
     *
     * @param value  the bit value
     *
     * @param forColumn column definition object
     *
     * @param using the session interface object
     *
     * @return String containing the value in quoted format for use in a query
     */
    public String toQueryLiteral(
            DbBinary value,
            BaseColumn forColumn,
            AbstractPhoenixSession using)
            throws ConversionException
    {
        // Null is written as the keyword null under every formatting.
        if (value == null)
        {
            if (forColumn.getNativeType().getFormatting() == QueryFormatting.HEX_LITERAL ||
                    forColumn.getNativeType().getFormatting() == QueryFormatting.BASE64_LITERAL)
                return "null";

            return "null";
        }

        // A non-null bit is written unquoted as 0 or 1 under every formatting.
        return (value.getBytes()[0] == 0) ? "0" : "1";
    }


    /**
     * Returns a String for displaying a bit value.
     *
     * @param value  the bit value
     *
     * @param forColumn column definition object
     *
     * @param using the session interface object
     *
     * @return the String for displaying the bit value
     */
    public String toDisplayString(
            DbBinary value,
            BaseColumn forColumn,
            AbstractPhoenixSession using)
            throws ConversionException
    {
        return DisplayFormatter.formatBit(value);
    }


    @Override
    public int asInt(
            Object value,
            BaseColumn forColumn,
            AbstractPhoenixSession using)
            throws ConversionException
    {
        // This uses the same rule as the string form: first byte zero is 0, otherwise 1.
        return (((DbBinary) value).getBytes()[0] == 0) ? 0 : 1;
    }


    @Override
    public Object asQuery(
            Object value,
            BaseColumn forColumn,
            AbstractPhoenixSession using)
            throws ConversionException
    {
        // Null reaches toQueryLiteral, which writes the keyword null.
        return toQueryLiteral((DbBinary) value, forColumn, using);
    }


    @Override
    public Object asNative(
            Object value,
            BaseColumn forColumn,
            AbstractPhoenixSession using)
            throws ConversionException
    {
        return toBitString((DbBinary) value, forColumn, using);
    }


    @Override
    public String toString(
            Object value,
            Object forColumn,
            Object using)
            throws ConversionException
    {
        return toDisplayString((DbBinary) value, (BaseColumn) forColumn, (AbstractPhoenixSession) using);
    }


    @Override
    public Object toQuery(
            Object value,
            Object forColumn,
            Object using)
            throws ConversionException
    {
        return toQueryLiteral((DbBinary) value, (BaseColumn) forColumn, (AbstractPhoenixSession) using);
    }


    @Override
    public Object toNative(
            Object value,
            Object forColumn,
            Object using)
            throws ConversionException
    {
        return toBitString((DbBinary) value, (BaseColumn) forColumn, (AbstractPhoenixSession) using);
    }


    @Override
    public Object toJava(
            Object value,
            Object forColumn,
            Object using)
            throws ConversionException
    {
        // Parsing may return null instead of throwing when errors are ignorable.
        return parseBoolean(value, (BaseColumn) forColumn, (AbstractPhoenixSession) using);
    }


    /**
     * The BitType type manager singleton.
     */
    public static final BitType BIT_INSTANCE = new BitType();
}
