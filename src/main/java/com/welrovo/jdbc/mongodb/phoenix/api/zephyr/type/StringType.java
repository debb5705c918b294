package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DisplayFormatter;
import com.welrovo.jdbc.mongodb.phoenix.api.type.QueryFormatting;
import com.welrovo.jdbc.mongodb.phoenix.api.type.ValueFactory;

/**
 * Type manager for string columns.
 * <p>
 */
public class StringType extends AbstractTypeConverter
{
    /**
     * Parses a string value from an expression (performs truncation if needed).
     *
     * @param value  the String expression containing the string value
     *
     * @param forColumn column definition object
     *
     * @param using the session interface object
     *
     * @return the string value
     */
    public String toJavaValue(
            Object value,
            BaseColumn forColumn,
            AbstractPhoenixSession using)
            throws ConversionException
    {
        // A non-String value fails this cast. Text longer than the column precision is cut to
        // exactly that many characters.
        String lp = (String) value;

        // Determine if we have data to truncate.
        if (lp.length() > forColumn.getPrecision())
            lp = lp.substring(0, forColumn.getPrecision());

        // Truncation happens before the value is created, so the stored value never exceeds the
        // precision.
        return ValueFactory.createString(lp);
    }


    /**
     * Truncates a string if necessary.
     *
     * @param value  the string
     *
     * @param forColumn column definition object
     *
     * @param using the session interface object
     *
     * @return the truncated string (if required)
     */
    public Object truncateValue(
            String value,
            BaseColumn forColumn,
            AbstractPhoenixSession using)
            throws ConversionException
    {
        // Determine if we have data to truncate.
        if (value.length() > forColumn.getPrecision())
            return value.substring(0, forColumn.getPrecision());

        // Strings at or under the precision are returned unchanged. This is the same truncation
        // rule as toJavaValue.
        return value;
    }


    /**
     * Returns a String which can be used in a query for this string value.
     *
     * @param value  the string value
     *
     * @param forColumn column definition object
     *
     * @param using the session interface object
     *
     * @return String containing the value in quoted format for use in a query
     */
    public String toQueryLiteral(
            String value,
            BaseColumn forColumn,
            AbstractPhoenixSession using)
            throws ConversionException
    {
        // Only hex and base 64 formatting quote strings and write null as the keyword null.
        if (forColumn.getNativeType().getFormatting() == QueryFormatting.HEX_LITERAL ||
                forColumn.getNativeType().getFormatting() == QueryFormatting.BASE64_LITERAL)
        {
            if (value == null)
                return "null";

            // Character 39 is the apostrophe. Embedded quotes are doubled, so O'Brien becomes
            // 'O''Brien'.
            if (value.indexOf(39) == -1)
                return '\'' + value + '\'';
            else
                return '\'' + value.replace("'", "''") + '\'';
        }
        else if (value == null)
            // Other formattings write null as an empty string.
            return "";

        // Other formattings pass the text through unquoted and unescaped.
        return value;
    }


    /**
     * Returns a String for displaying a string value (truncating if necessary).
     *
     * @param value  the string value
     *
     * @param forColumn column definition object
     *
     * @param using the session interface object
     *
     * @return the String for displaying the string value
     */
    public String toDisplayString(
            String value,
            BaseColumn forColumn,
            AbstractPhoenixSession using)
            throws ConversionException
    {
        // Display output is limited to 128.
        return DisplayFormatter.formatString(value, 128);
    }


    @Override
    public Object asQuery(
            Object value,
            BaseColumn forColumn,
            AbstractPhoenixSession using)
            throws ConversionException
    {
        return toQueryLiteral((String) value, forColumn, using);
    }


    @Override
    public Object asNative(
            Object value,
            BaseColumn forColumn,
            AbstractPhoenixSession using)
            throws ConversionException
    {
        // The native form is the value truncated to the column precision.
        return truncateValue((String) value, forColumn, using);
    }


    @Override
    public String toString(
            Object value,
            Object forColumn,
            Object using)
            throws ConversionException
    {
        return toDisplayString((String) value, (BaseColumn) forColumn, (AbstractPhoenixSession) using);
    }


    @Override
    public Object toQuery(
            Object value,
            Object forColumn,
            Object using)
            throws ConversionException
    {
        return toQueryLiteral((String) value, (BaseColumn) forColumn, (AbstractPhoenixSession) using);
    }


    @Override
    public Object toNative(
            Object value,
            Object forColumn,
            Object using)
            throws ConversionException
    {
        return truncateValue((String) value, (BaseColumn) forColumn, (AbstractPhoenixSession) using);
    }


    @Override
    public Object toJava(
            Object value,
            Object forColumn,
            Object using)
            throws ConversionException
    {
        // The value is passed uncast, and toJavaValue performs the String cast and truncation.
        return toJavaValue(value, (BaseColumn) forColumn, (AbstractPhoenixSession) using);
    }


    /**
     * The StringType type manager singleton.
     */
    public static final StringType STRING_INSTANCE = new StringType();
}
