package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import com.welrovo.jdbc.mongodb.phoenix.api.ColumnDefinition;
import com.welrovo.jdbc.mongodb.phoenix.api.ExceptionFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.PhoenixException;
import com.welrovo.jdbc.mongodb.phoenix.api.Session;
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
            ColumnDefinition forColumn,
            Session using)
            throws PhoenixException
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
                ExceptionFactory.fieldSyntaxError(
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
            ColumnDefinition forColumn,
            Session using)
            throws PhoenixException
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
            ColumnDefinition forColumn,
            Session using)
            throws PhoenixException
    {
        // Null is written as the keyword null only under hex or base 64 formatting.
        if (value == null)
        {
            if (forColumn.getNativeType().getFormatting() == QueryFormatting.HEX_LITERAL ||
                    forColumn.getNativeType().getFormatting() == QueryFormatting.BASE64_LITERAL)
                return "null";

            // Other formattings write null as an empty string.
            return "";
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
            ColumnDefinition forColumn,
            Session using)
            throws PhoenixException
    {
        return DisplayFormatter.formatBit(value);
    }


    @Override
    public int asInt(
            Object value,
            ColumnDefinition forColumn,
            Session using)
            throws PhoenixException
    {
        // This uses the same rule as the string form: first byte zero is 0, otherwise 1.
        return (((DbBinary) value).getBytes()[0] == 0) ? 0 : 1;
    }


    @Override
    public Object asQuery(
            Object value,
            ColumnDefinition forColumn,
            Session using)
            throws PhoenixException
    {
        // Null reaches toQueryLiteral, which chooses null or an empty string by formatting.
        return toQueryLiteral((DbBinary) value, forColumn, using);
    }


    @Override
    public Object asNative(
            Object value,
            ColumnDefinition forColumn,
            Session using)
            throws PhoenixException
    {
        return toBitString((DbBinary) value, forColumn, using);
    }


    @Override
    public String toString(
            Object value,
            Object forColumn,
            Object using)
            throws PhoenixException
    {
        return toDisplayString((DbBinary) value, (ColumnDefinition) forColumn, (Session) using);
    }


    @Override
    public Object toQuery(
            Object value,
            Object forColumn,
            Object using)
            throws PhoenixException
    {
        return toQueryLiteral((DbBinary) value, (ColumnDefinition) forColumn, (Session) using);
    }


    @Override
    public Object toNative(
            Object value,
            Object forColumn,
            Object using)
            throws PhoenixException
    {
        return toBitString((DbBinary) value, (ColumnDefinition) forColumn, (Session) using);
    }


    @Override
    public Object toJava(
            Object value,
            Object forColumn,
            Object using)
            throws PhoenixException
    {
        // Parsing may return null instead of throwing when errors are ignorable.
        return parseBoolean(value, (ColumnDefinition) forColumn, (Session) using);
    }


    /**
     * The BitType type manager singleton.
     */
    public static final BitType BIT_INSTANCE = new BitType();
}
