/*
 * Holds a named binary value with its declared data type and renders it in two ways. As text it is
 * Base64 inside quotes; in the binary stream it is tag 'x', a length and the raw bytes. The static
 * writers let other code emit the same encoding without building a field.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.type.Base64Codec;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BinaryValue;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

public class BinaryField extends DataElement implements DataHolder {
    private DataType dataType;
    private BinaryValue binaryValue;

    BinaryField(String name, DataType dataType, BinaryValue binaryValue) {
        super(name);
        this.binaryValue = binaryValue;
        this.dataType = dataType;
    }

    @Override
    public DataType getDataType() {
        return dataType;
    }

    public BinaryValue getBinaryValue() {
        return binaryValue;
    }

    @Override
    public StringBuilder appendTo(StringBuilder sb, boolean showName) {
        if (showName) {
            appendName(sb);
        }
        // A value flagged null prints 0 or 1, depending on whether its first byte is zero, instead
        // of Base64.
        if (binaryValue.isNull()) {
            sb.append(binaryValue.getBytes()[0] == 0 ? 0 : 1);
        } else {
            sb.append('"').append(Base64Codec.encode(binaryValue.getBytes())).append('"');
        }
        return sb;
    }

    @Override
    public String toString() {
        if (binaryValue.isNull()) {
            return _name + ":" + dataType.name() + (binaryValue.getBytes()[0] == 0 ? ":0" : ":1");
        } else {
            return _name + ":" + dataType.name() + ":" + Base64Codec.encode(binaryValue.getBytes());
        }
    }

    public static final void writeBinary(ByteStringBuilder result, BinaryValue binaryValue) {
        // The long length is narrowed to int before use.
        writeBytes(result, (int) binaryValue.length(), binaryValue.getBytes());
    }

    public static final void writeBytes(ByteStringBuilder result, int length, byte[] bytes) {
        result.appendByte((byte) 'x');
        result.appendInt(length);
        // Only the first length bytes are copied, so a longer array contributes just its prefix;
        // e.g. length 3 on a 5-byte array writes 3 bytes.
        result.appendByteRange(bytes, 0, length);
    }

    @Override
    public void writeTo(ByteStringBuilder result) {
        writeBinary(result, binaryValue);
    }

    @Override
    public Object getData() {
        return getBinaryValue();
    }
}
