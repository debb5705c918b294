/*
 * Represents a named boolean that carries no stored value: every instance reads, prints and
 * encodes as true.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

public class BooleanField extends DataElement implements DataHolder {
    BooleanField(String name) {
        super(name);
    }

    @Override
    public DataType getDataType() {
        return DataType.Boolean;
    }

    public Boolean getBooleanValue() {
        // No state backs this; the field exists only in the true form.
        return true;
    }

    @Override
    public StringBuilder appendTo(StringBuilder sb, boolean showName) {
        if (showName) {
            appendName(sb);
        }
        sb.append("true");
        return sb;
    }

    @Override
    public String toString() {
        return _name + ":Boolean:true";
    }

    public static final void writeBoolean(ByteStringBuilder result) {
        // The encoding is the single tag byte '1' with no payload after it.
        result.appendByte((byte) '1');
    }

    @Override
    public final void writeTo(ByteStringBuilder result) {
        writeBoolean(result);
    }

    @Override
    public Object getData() {
        return getBooleanValue();
    }
}
