/*
 * Holds a named timestamp. Text output quotes the value's formatted string, and the binary form is
 * tag 'm', then the value's long, then its nanos as an int.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimestampValue;

public class TimestampField extends DataElement implements DataHolder {
    private TimestampValue dateTimeValue;

    TimestampField(String name, TimestampValue dateTimeValue) {
        super(name);
        this.dateTimeValue = dateTimeValue;
    }

    @Override
    public DataType getDataType() {
        return DataType.Timestamp;
    }

    public TimestampValue getDateTimeValue() {
        return dateTimeValue;
    }

    @Override
    public StringBuilder appendTo(StringBuilder sb, boolean showName) {
        if (showName) {
            appendName(sb);
        }
        sb.append('"').append(dateTimeValue.toFormattedString()).append('"');
        return sb;
    }

    @Override
    public String toString() {
        // Relies on TimestampValue's own toString, unlike appendTo, which uses toFormattedString.
        return _name + ":Timestamp:" + dateTimeValue;
    }

    public static final void writeTimestamp(ByteStringBuilder result, TimestampValue ts) {
        result.appendByte((byte) 'm');
        // Order matters for readers: the long must be taken before the nanos int.
        result.appendLong(ts.getLongValue());
        result.appendInt(ts.getNanos());
    }

    @Override
    public void writeTo(ByteStringBuilder result) {
        writeTimestamp(result, dateTimeValue);
    }

    @Override
    public Object getData() {
        return getDateTimeValue();
    }
}
