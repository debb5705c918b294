/*
 * Converts binary field values. Outgoing byte arrays or BytesValue objects are encoded to text
 * with the shared binary codec for pairs, queries and display. Incoming stream, bulk and text
 * values are decoded back into BytesValue.
 */
package com.welrovo.jdbc.sforce.adapter;

import org.apache.http.NameValuePair;
import com.welrovo.jdbc.sforce.phoenix.api.type.BinaryCodec;
import com.welrovo.jdbc.sforce.phoenix.api.type.BytesValue;
import com.welrovo.jdbc.sforce.phoenix.api.type.CharArrayUtil;
import com.welrovo.jdbc.sforce.phoenix.api.type.ValueFactory;

class SfAccessorBytes extends SfAccessor<BytesValue> {
    static String footprint =
            "$Revision$";

    static final SfAccessor<BytesValue> INSTANCE = new SfAccessorBytes();

    /**
     * @see SfAccessor#toNative(Object, SfMetaField, SfAccessorContext)
     */
    @Override
    public NameValuePair toNative(Object value, SfMetaField metaField, SfAccessorContext context) {
        return super.toNative(toString(value), metaField, context);
    }

    @Override
    public Object toQuery(Object value, SfMetaField metaField, SfAccessorContext context) {
        return toString(value);
    }

    /**
     * Accepts a BytesValue or a raw byte array. The value must not be null, and any other type
     * fails the cast.
     */
    private String toString(Object value) {
        byte[] binaryString;

        if (value instanceof BytesValue) {
            binaryString = ((BytesValue) value).getBytes();
        } else { // byte[]
            binaryString = (byte[]) value;
        }

        // Encodes the whole array, from index 0 up to its length.
        char[] chars = BinaryCodec.encode(binaryString, 0, null, 0, binaryString.length);

        return new String(chars);
    }

    @Override
    public BytesValue toJava(Object value, SfMetaField metaField, SfAccessorContext context) {
        SfBuffer buffer = ((SfBuffer) value).parse(context.reader);
        if (buffer == null) {
            return null;
        }
        return ValueFactory.createBytes(buffer.toBinary());
    }

    /**
     * Encodes the same way as the private helper, but returns "<NULL>" for null, as the base class
     * does.
     */
    @Override
    public String toString(Object value, SfMetaField metaField, SfAccessorContext context) {
        if (value == null) {
            return "<NULL>";
        }
        byte[] binaryString;
        if (value instanceof BytesValue) {
            binaryString = ((BytesValue) value).getBytes();
        } else {
            binaryString = (byte[]) value;
        }
        char[] chars = BinaryCodec.encode(binaryString, 0, null, 0, binaryString.length);

        return new String(chars);
    }

    @Override
    public BytesValue toJavaFromBulk(Object value, SfMetaField metaField, SfAccessorContext context) {
        if (value == null) {
            return null;
        }

        // Bulk text is copied into a char array and decoded in full with decodeChars. Text input
        // below is decoded directly from the CharSequence.
        char[] chars = CharArrayUtil.toCharArray((CharSequence) value);
        return ValueFactory.createBytes(BinaryCodec.decodeChars(chars, 0, null, 0, chars.length));
    }

    @Override
    public BytesValue toJavaFromText(CharSequence value, SfMetaField metaField, SfAccessorContext context) {
        // Null or empty text gives null rather than an empty byte value.
        if (value != null && value.length() >= 1) {
            return ValueFactory.createBytes(BinaryCodec.decode(value, 0, value.length()));
        }
        return null;
    }
}
