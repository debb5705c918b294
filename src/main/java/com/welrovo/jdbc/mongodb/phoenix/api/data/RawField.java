/*
 * Holds a binary value as a data element of type Raw. writeRaw serializes it as the TYPE_X tag
 * byte, the length written as a long and then the bytes, and writeTo and getData expose the same
 * value through the DataHolder contract.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BinaryValue;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.portal.impl.show.BinaryColumns;

public class RawField extends DataElement implements DataHolder {

    private BinaryValue bytes;

    RawField(String name, BinaryValue value) {
        super(name);
        this.bytes = value;
    }

    @Override
    public DataType getDataType() {
        return DataType.Raw;
    }

    public BinaryValue getValue() {
        return bytes;
    }

    @Override
    public StringBuilder appendTo(StringBuilder sb, boolean withKey) {
        // The name is printed only when requested and non-empty; the bytes are appended through
        // the value's own string form.
        if (withKey && !StringUtils.isEmpty(_name)) {
            appendName(sb);
        }
        sb.append(bytes);
        return sb;
    }

    @Override
    public String toString() {
        return _name + ":Raw:" + BinaryColumns.encodeBytes(bytes.getBytes());
    }

    /**
     * Example: a 3-byte value appends the tag, the long 3 and then the three bytes; raw must not
     * be null.
     */
    public static final void writeRaw(ByteStringBuilder sb, BinaryValue raw) {
        sb.appendByte(DataHolder.TYPE_X);
        sb.appendLong(raw.length());
        sb.appendBytes(raw.getBytes());
    }

    @Override
    public void writeTo(ByteStringBuilder sb) {
        writeRaw(sb, bytes);
    }

    @Override
    public Object getData() {
        return getValue();
    }
}
