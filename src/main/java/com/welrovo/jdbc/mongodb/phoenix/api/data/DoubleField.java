/*
 * Holds a named double. Text output uses Java's standard double formatting, and the binary form is
 * tag 'f' followed by the raw 64-bit pattern.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

public class DoubleField extends DataElement implements DataHolder {
    private double doubleValue;

    DoubleField(String name, double doubleValue) {
        super(name);
        this.doubleValue = doubleValue;
    }

    @Override
    public DataType getDataType() {
        return DataType.Double;
    }

    public Double getDoubleValue() {
        return doubleValue;
    }

    @Override
    public StringBuilder appendTo(StringBuilder sb, boolean showName) {
        if (showName) {
            appendName(sb);
        }
        // append(double) follows Double.toString, so 1e10 appears as 1.0E10 and NaN as NaN, both
        // unquoted.
        return sb.append(doubleValue);
    }

    @Override
    public String toString() {
        return _name + ":Double:" + doubleValue;
    }

    public static final void writeDouble(ByteStringBuilder result, double doubleValue) {
        result.appendByte((byte) 'f');
        // Raw bits keep the exact value, including -0.0 and the NaN bit pattern, instead of a
        // decimal rendering.
        result.appendLong(Double.doubleToRawLongBits(doubleValue));
    }

    @Override
    public void writeTo(ByteStringBuilder result) {
        writeDouble(result, doubleValue);
    }

    @Override
    public Object getData() {
        return getDoubleValue();
    }
}
