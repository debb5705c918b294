/*
 * Holds a named date as a TimestampValue. Text output quotes the value's own text form, and the
 * binary form is tag 'd' followed by an int derived from the stored long.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimestampValue;

public class DateField extends DataElement implements DataHolder {
    private TimestampValue dateValue;

    DateField(String name, TimestampValue dateValue) {
        super(name);
        this.dateValue = dateValue;
    }

    @Override
    public DataType getDataType() {
        return DataType.Date;
    }

    public TimestampValue getDateValue() {
        return dateValue;
    }

    @Override
    public StringBuilder appendTo(StringBuilder sb, boolean showName) {
        if (showName) {
            appendName(sb);
        }
        sb.append('"').append(dateValue.getText()).append('"');
        return sb;
    }

    @Override
    public String toString() {
        return _name + ":Date:" + dateValue;
    }

    public static final void writeDate(ByteStringBuilder result, TimestampValue dateVal) {
        result.appendByte((byte) 'd');
        // The long is divided by 86400 with Java's truncation toward zero, then narrowed to int;
        // e.g. 172800 gives 2 and 86399 gives 0.
        result.appendInt((int) (dateVal.getLongValue() / 86400l));
    }

    @Override
    public void writeTo(ByteStringBuilder result) {
        writeDate(result, dateValue);
    }

    @Override
    public Object getData() {
        return getDateValue();
    }
}
