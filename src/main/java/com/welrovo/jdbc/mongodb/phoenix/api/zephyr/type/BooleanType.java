package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.type.QueryFormatting;
import com.welrovo.jdbc.mongodb.phoenix.api.type.ValueFactory;

/**
 * Type manager for boolean columns.
 * <p>
 */
public class BooleanType extends AbstractTypeConverter
{
    /**
     * Parses a boolean value from an expression.
     *
     * @param value  the String expression containing the boolean value
     *
     * @param forColumn column definition object
     *
     * @param using the session interface object
     *
     * @return the boolean value
     */
    public Boolean parseBoolean(
            Object value,
            BaseColumn forColumn,
            AbstractPhoenixSession using)
            throws ConversionException
    {
        String sValue = (String) value;

        // Matching ignores case against the native type's own true and false words. True is
        // checked first, so it wins if both words match.
        if (forColumn.getNativeType().getTrue().equalsIgnoreCase(sValue))
            return ValueFactory.createBoolean(Boolean.TRUE);
        else if (forColumn.getNativeType().getFalse().equalsIgnoreCase(sValue))
            return ValueFactory.createBoolean(Boolean.FALSE);
        else if (
                forColumn.canIgnoreError() ||
                forColumn.getNativeType().isErrorIgnorable())
            return null;

        // Unmatched text throws unless the column or its native type permits ignoring the error.
        throw
                ErrorFactory2.fieldSyntaxError(
                        using, forColumn, null, sValue);
    }


    /**
     * Returns a String containing the native form of a boolean value.
     *
     * @param value  the boolean value
     *
     * @param forColumn column definition object
     *
     * @param using the session interface object
     *
     * @return the String containing the native form
     */
    public Object toNativeString(
            Boolean value,
            BaseColumn forColumn,
            AbstractPhoenixSession using)
            throws ConversionException
    {
        // The native form is always "true" or "false", whatever words the native type uses.
        return Boolean.toString(asBoolean((Object) value, forColumn, using));
    }


    /**
     * Returns a String which can be used in a query for this boolean value.
     *
     * @param value  the boolean value
     *
     * @param forColumn column definition object
     *
     * @param using the session interface object
     *
     * @return String containing the value in quoted format for use in a query
     */
    public String toQueryLiteral(
            Boolean value,
            BaseColumn forColumn,
            AbstractPhoenixSession using)
            throws ConversionException
    {
        // Hex and base 64 formatting write the Java words true/false, or the keyword null. They do
        // not use the native type's words.
        if (forColumn.getNativeType().getFormatting() == QueryFormatting.HEX_LITERAL ||
                forColumn.getNativeType().getFormatting() == QueryFormatting.BASE64_LITERAL)
            return (value == null)
                    ? "null"
                    : value.toString();

        if (value == null)
            // Other formattings write null as an empty string.
            return "";

        // Other formattings use the native type's own true and false words, unquoted.
        return value
                ? forColumn.getNativeType().getTrue()
                : forColumn.getNativeType().getFalse();
    }


    /**
     * Returns a String for displaying a boolean value.
     *
     * @param value  the boolean value
     *
     * @param forColumn column definition object
     *
     * @param using the session interface object
     *
     * @return the String for displaying the boolean value
     */
    public String toDisplayString(
            Boolean value,
            BaseColumn forColumn,
            AbstractPhoenixSession using)
            throws ConversionException
    {
        // Display shows the literal "null" for null, unlike the empty query form.
        if (value == null)
            return "null";

        // Display uses the native type's words, the same as the non-hex query form.
        return value
                ? forColumn.getNativeType().getTrue()
                : forColumn.getNativeType().getFalse();
    }


    @Override
    public Object asQuery(
            Object value,
            BaseColumn forColumn,
            AbstractPhoenixSession using)
            throws ConversionException
    {
        return toQueryLiteral((Boolean) value, forColumn, using);
    }


    @Override
    public Object asNative(
            Object value,
            BaseColumn forColumn,
            AbstractPhoenixSession using)
            throws ConversionException
    {
        // A Boolean or null is expected; other types fail the cast.
        return toNativeString((Boolean) value, forColumn, using);
    }


    @Override
    public String toString(
            Object value,
            Object forColumn,
            Object using)
            throws ConversionException
    {
        return toDisplayString((Boolean) value, (BaseColumn) forColumn, (AbstractPhoenixSession) using);
    }


    @Override
    public Object toQuery(
            Object value,
            Object forColumn,
            Object using)
            throws ConversionException
    {
        return toQueryLiteral((Boolean) value, (BaseColumn) forColumn, (AbstractPhoenixSession) using);
    }


    @Override
    public Object toNative(
            Object value,
            Object forColumn,
            Object using)
            throws ConversionException
    {
        return toNativeString((Boolean) value, (BaseColumn) forColumn, (AbstractPhoenixSession) using);
    }


    @Override
    public Object toJava(
            Object value,
            Object forColumn,
            Object using)
            throws ConversionException
    {
        return parseBoolean(value, (BaseColumn) forColumn, (AbstractPhoenixSession) using);
    }


    /**
     * The BooleanType type manager singleton.
     */
    public static final BooleanType BOOLEAN_INSTANCE = new BooleanType();
}
