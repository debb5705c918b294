package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.type.Base64Codec;
import com.welrovo.jdbc.mongodb.phoenix.api.type.CharSequences;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DbBinary;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DisplayFormatter;
import com.welrovo.jdbc.mongodb.phoenix.api.type.HexCodec;
import com.welrovo.jdbc.mongodb.phoenix.api.type.QueryFormatting;
import com.welrovo.jdbc.mongodb.phoenix.api.type.ValueFactory;

/**
 * Type manager for binary columns.
 * <p>
 */
public class BinaryType extends AbstractTypeConverter
{
    /**
     * Decodes a base 64 encoded string (using Base64Codec) into a
     * DbBinary instance.
     *
     * @param raw  A base 64 encoded string
     *
     * @param forColumn column definition object
     *
     * @param using session interface
     *
     * @return the decoded DbBinary instance
     */
    public DbBinary decodeBase64(
            Object raw,
            BaseColumn forColumn,
            AbstractPhoenixSession using)
            throws ConversionException
    {
        // The cast requires raw to be a CharSequence, and the whole sequence is decoded from
        // offset 0.
        char[] chars = CharSequences.toCharArray((CharSequence) raw);
        // A null destination and offset 0 are passed, so the codec returns a new array sized for
        // the decoded bytes.
        return ValueFactory.createBinary(
                Base64Codec.decode(
                        chars, 0, null, 0, chars.length));
    }


    /**
     * Encodes a DbBinary value as base 64 (using Base64Codec).
     *
     * @param value  The DbBinary instance to encode
     *
     * @param forColumn column definition object
     *
     * @param using session interface
     *
     * @return a String containing the encoded value
     */
    public Object encodeBase64(
            DbBinary value,
            BaseColumn forColumn,
            AbstractPhoenixSession using)
            throws ConversionException
    {
        // The whole byte array is encoded. The null destination asks the codec to return a new
        // char array.
        byte[] bytes = value.getBytes();
        return new String(
                Base64Codec.encode(bytes, 0, null, 0, bytes.length));
    }


    /**
     * Returns a String which can be used in a query for this DbBinary value.
     *
     * @param value  the DbBinary value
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
        // A null value gives the unquoted keyword null for every formatting, including plain base
        // 64.
        if (value == null)
            return "null";

        byte[] bytes = value.getBytes();
        if (forColumn.getNativeType().getFormatting() == QueryFormatting.HEX_LITERAL)
        {
            // Layout is X, quote, two hex characters per byte, closing quote. For example, 3 bytes
            // give 3*2+3 = 9 chars: X'a1b2c3'.
            char[] hex = new char[bytes.length * 2 + 3];

            int p = 0;

            hex[p++] = 'X';
            hex[p++] = '\'';
            // The closing quote is written before encoding. The hex text fills indexes 2 to
            // length-2, so it must not overrun this slot.
            hex[hex.length - 1] = '\'';

            // The hex text starts at index 2, right after the X' prefix.
            HexCodec.encode(
                    bytes, 0, hex, 2, bytes.length);

            return new String(hex);
        }
        else if (forColumn.getNativeType().getFormatting() == QueryFormatting.BASE64_LITERAL)
        {
            // The size is the 7-char prefix binary' (6 + 1 of the 2), plus base 64 text padded to
            // whole 4-char groups, plus the closing quote (the other 1). For example, 4 bytes
            // round up to 6, and 6/3*4 = 8, so the total is 6 + 8 + 2 = 16 chars.
            char[] sql = new char[6 + ((bytes.length + ((bytes.length % 3 == 1) ? 2 : 0) + ((bytes.length % 3 == 2) ? 1 : 0)) / 3) * 4 + 2];

            int p = 0;

            sql[p++] = 'b';
            sql[p++] = 'i';
            sql[p++] = 'n';
            sql[p++] = 'a';
            sql[p++] = 'r';
            sql[p++] = 'y';
            sql[p++] = '\'';

            // The closing quote sits in the last slot. The base 64 text must end exactly one slot
            // before it, which the padded size above ensures.
            sql[sql.length - 1] = '\'';

            // Index 7 is the first slot after the binary' prefix.
            Base64Codec.encode(
                    bytes, 0, sql, 7, bytes.length);

            return new String(sql);
        }
        else
        {
            // Other formattings take the bare base 64 text, with no prefix or quotes.
            return new String(
                    Base64Codec.encode(bytes, 0, null, 0, bytes.length));
        }
    }


    /**
     * Returns a String for displaying a DbBinary value.
     *
     * @param value  the DbBinary value
     *
     * @param forColumn column definition object
     *
     * @param using the session interface object
     *
     * @return the String for displaying the DbBinary value
     */
    public String toDisplayString(
            DbBinary value,
            BaseColumn forColumn,
            AbstractPhoenixSession using)
            throws ConversionException
    {
        // Display output is limited to 64, so large values stay readable.
        return DisplayFormatter.formatBinary(value, 64);
    }


    @Override
    public Object asQuery(
            Object value,
            BaseColumn forColumn,
            AbstractPhoenixSession using)
            throws ConversionException
    {
        // Callers must pass a DbBinary or null; any other type fails the cast.
        return toQueryLiteral((DbBinary) value, forColumn, using);
    }


    @Override
    public Object asNative(
            Object value,
            BaseColumn forColumn,
            AbstractPhoenixSession using)
            throws ConversionException
    {
        // The native form is the unquoted base 64 string.
        return encodeBase64((DbBinary) value, forColumn, using);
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
        return encodeBase64((DbBinary) value, (BaseColumn) forColumn, (AbstractPhoenixSession) using);
    }


    @Override
    public Object toJava(
            Object value,
            Object forColumn,
            Object using)
            throws ConversionException
    {
        // The raw value is passed uncast, and decodeBase64 performs the CharSequence cast.
        return decodeBase64(value, (BaseColumn) forColumn, (AbstractPhoenixSession) using);
    }


    /**
     * The BinaryType type manager singleton.
     */
    public static final BinaryType BINARY_INSTANCE = new BinaryType();
}
