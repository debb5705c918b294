/*
 * Serializes a Jackson JsonNode tree to JSON text in one of two ways: as bytes (toBytes to
 * writeNode to writeString on a ByteStringBuilder) or as a String (toJsonString to appendNode to
 * appendQuoted on a StringBuilder). Both paths recurse into arrays and objects, write null for a
 * Java null or a JSON null, and print BigDecimal without an exponent. Other scalars fall back to
 * asText. POJO nodes go to appendValue, which picks the string escaper by the runtime type of the
 * buffer it is given.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.type;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.POJONode;
import com.fasterxml.jackson.databind.util.RawValue;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes Jackson {@link JsonNode} trees back into JSON text without depending on a specific
 * {@code JsonGenerator} implementation.
 *
 */
public class JsonWriter {

    private JsonWriter() {

    }

    /**
     * Builds the whole document in one ByteStringBuilder and returns its bytes, so a null node
     * gives the four bytes of null.
     */
    public static byte[] toBytes(JsonNode node) {

        ByteStringBuilder buff = new ByteStringBuilder();

        writeNode(buff, node);

        return buff.toByteArray();
    }

    public static String toJsonString(JsonNode node) {

        StringBuilder buff = new StringBuilder();
        appendNode(buff, node);
        return buff.toString();
    }

    private final static byte[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private final static byte[] NULL_BYTES =
            {'n', 'u', 'l', 'l'};

    private final static byte[] TRUE_BYTES =
            {'t', 'r', 'u', 'e'};

    private final static byte[] FALSE_BYTES =
            {'f', 'a', 'l', 's', 'e'};

    private static final byte QUOTE = '"';
    private static final byte COMMA = ',';
    private static final byte BACKSLASH = '\\';

    /**
     * Null is checked first, so a missing node and a JSON null both print null. Numbers other than
     * BigDecimal reach the final branch, so an IntNode holding 42 writes 42.
     */
    private static void writeNode(ByteStringBuilder builder, JsonNode node) {

        if (node == null || node.isNull()) {

            builder.appendBytes(NULL_BYTES);

        } else if (node.isArray()) {

            builder.appendByte((byte) '[');

            for (int i = 0; i < node.size(); i++) {

                if (i > 0) {

                    builder.appendByte(COMMA);
                }

                JsonNode item = node.get(i);

                writeNode(builder, item);
            }

            builder.appendByte((byte) ']');

        } else if (node.isObject()) {

            builder.appendByte((byte) '{');

            // field stays null only until the first entry is read, so a comma goes before every
            // entry after the first: two fields a and b produce exactly one comma.
            Map.Entry<String, JsonNode> field = null;

            Iterator<Map.Entry<String, JsonNode>> it = node.fields();

            while (it.hasNext()) {

                if (field != null) {

                    builder.appendByte(COMMA);
                }

                field = it.next();

                // Keys go through the same escaping as text values.
                writeString(builder, field.getKey());

                builder.appendByte((byte) ':');

                JsonNode value = field.getValue();

                writeNode(builder, value);
            }

            builder.appendByte((byte) '}');

        } else if (node.isTextual()) {

            writeString(builder, node.asText());

        } else if (node.isBigDecimal()) {

            // toPlainString avoids exponent form, so a BigDecimal of 1E+3 is written as 1000.
            builder.appendChars(node.decimalValue().toPlainString());

        } else if (node.isBoolean()) {

            builder.appendBytes(node.booleanValue() ? TRUE_BYTES : FALSE_BYTES);

        } else if (node.isPojo()) {

            Object pojo = ((POJONode) node).getPojo();

            appendValue(builder, pojo);

        } else {
            // Remaining scalars such as ints and doubles are written unquoted, exactly as asText
            // returns them.
            builder.appendChars(node.asText());
        }
    }

    private static void writeString(ByteStringBuilder builder, String val) {

        final int length = val.length();

        // One escape template is reused across the loop. Only indexes 4 and 5 are overwritten, so
        // the fixed 00 prefix is enough, because only chars below 0x20 use it.
        byte[] escAscii = {'\\', 'u', '0', '0', '0', '0'};

        builder.appendByte(QUOTE);

        for (int i = 0; i < length; i++) {

            char ch = val.charAt(i);

            switch (ch) {

                case '"':
                case '\\':

                    // The byte cast is exact here because both characters are ASCII.
                    builder.appendByte(BACKSLASH).appendByte((byte) ch);
                    break;

                case '\b':

                    builder.appendByte(BACKSLASH).appendByte((byte) 'b');
                    break;

                case '\f':

                    builder.appendByte(BACKSLASH).appendByte((byte) 'f');
                    break;

                case '\n':

                    builder.appendByte(BACKSLASH).appendByte((byte) 'n');
                    break;

                case '\r':

                    builder.appendByte(BACKSLASH).appendByte((byte) 'r');
                    break;

                case '\t':

                    builder.appendByte(BACKSLASH).appendByte((byte) 't');
                    break;

                default:

                    if (ch < 0x20) {

                        escAscii[4] = HEX_DIGITS[(ch >> 4) & 0xF];
                        escAscii[5] = HEX_DIGITS[ch & 0xF];
                        builder.appendBytes(escAscii);

                    } else {

                        // Chars at or above 0x20, including non-ASCII ones, are passed unescaped
                        // to appendChar.
                        builder.appendChar(ch);
                    }

                    break;
            }
        }

        builder.appendByte(QUOTE);
    }

    /**
     * String-building twin of writeNode. It has no boolean branch, so booleans reach the final
     * asText branch, which yields true or false.
     */
    private static void appendNode(StringBuilder buff, JsonNode node) {
        if (node == null || node.isNull()) {
            buff.append("null");
        } else if (node.isArray()) {
            buff.append('[');

            for (int i = 0; i < node.size(); i++) {
                if (i > 0) {
                    buff.append(',');
                }

                JsonNode item = node.get(i);

                appendNode(buff, item);
            }

            buff.append(']');
        } else if (node.isObject()) {
            buff.append('{');

            Map.Entry<String, JsonNode> field = null;

            Iterator<Map.Entry<String, JsonNode>> iterator = node.fields();

            while (iterator.hasNext()) {
                if (field != null) {
                    buff.append(',');
                }

                field = iterator.next();

                appendQuoted(buff, field.getKey());

                buff.append(':');

                JsonNode value = field.getValue();
                appendNode(buff, value);
            }

            buff.append('}');
        } else if (node.isTextual()) {
            appendQuoted(buff, node.asText());
        } else if (node.isBigDecimal()) {
            buff.append(node.decimalValue().toPlainString());
        } else if (node.isPojo()) {
            Object pojo = ((POJONode) node).getPojo();

            appendValue(buff, pojo);
        } else {
            buff.append(node.asText());
        }
    }

    /**
     * Follows the same escaping rules as writeString but writes into a StringBuilder, taking its
     * hex digits from HexEncoder.HEX_CHARS.
     */
    public static void appendQuoted(StringBuilder buff, String value) {
        final int length = value.length();

        buff.append('"');

        for (int i = 0; i < length; i++) {
            char ch = value.charAt(i);

            switch (ch) {
                case '"':
                case '\\':
                    buff.append('\\').append(ch);
                    break;

                case '\b':
                    buff.append("\\b");
                    break;

                case '\f':
                    buff.append("\\f");
                    break;

                case '\n': {
                    //写入JSON字符串，就回车换行符，就应该进行转义，否则生产一个不可用的字符串
                    buff.append("\\n");
                    break;
                }

                case '\r': {
                    buff.append("\\r");
                    break;
                }

                case '\t':
                    buff.append("\\t");
                    break;

                default: {
                    // This bound of 32 matches writeString's 0x20; the two digits index HEX_CHARS
                    // by the high and low nibble of ch.
                    if (ch < 32) {
                        buff.append("\\u00").append(HexEncoder.HEX_CHARS[(ch >> 4) & 0xF]) //
                                .append(HexEncoder.HEX_CHARS[ch & 0xF]);
                    } else {
                        buff.append(ch);
                    }
                    break;
                }
            }
        }

        buff.append('"');
    }


    /**
     * Accepts Appendable so both writers can share it. RawValue content is inserted verbatim and
     * unquoted, Boolean and Number print unquoted through toString, and anything else is quoted as
     * a string. A RawValue whose raw value is null falls through and prints null.
     */
    private static void appendValue(Appendable buff, Object som) {
        try {
            // see RawValue
            if (som instanceof RawValue) {
                som = ((RawValue) som).rawValue();
                if (som != null) {
                    buff.append(som.toString());

                    return;
                }
            }

            if (som == null) {
                buff.append("null");
            } else if (som instanceof Boolean || som instanceof Number) {
                buff.append(som.toString());
            } else {
                // Any buffer other than ByteStringBuilder is cast to StringBuilder, which holds
                // for the two callers in this class.
                if (buff instanceof ByteStringBuilder) {
                    writeString((ByteStringBuilder) buff, som.toString());
                } else {
                    appendQuoted((StringBuilder) buff, som.toString());
                }
            }
        } catch (IOException e) {
            // Appendable.append declares IOException. It is rethrown as whatever
            // ErrorFactory2.ioException builds, so appendValue needs no throws clause.
            throw ErrorFactory2.ioException(e);
        }
    }
}
