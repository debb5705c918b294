/*
 * Holds one named TimeValue and exposes it through getData, so DataHolder comparisons see the time
 * value itself. appendTo renders it as quoted text from toText, and writeTo encodes it as the tag
 * 't' followed by the value's two int parts.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimeValue;

public class TimeField extends DataElement implements DataHolder {
	private TimeValue timeValue;

	/**
	 * appendTo and writeTo call methods on timeValue, so they need it non-null; toString only
	 * concatenates it.
	 */
	TimeField(String name, TimeValue time) {
		super(name);
		timeValue = time;
	}

	@Override
	public DataType getValueType() {
		return DataType.Time;
	}

	public TimeValue getTimeValue() {
		return timeValue;
	}

	@Override
	public StringBuilder appendTo(StringBuilder sb, boolean includeName) {
		if (includeName) {
			appendName(sb);
		}
		sb.append('"').append(timeValue.toText()).append('"');
		return sb;
	}

	@Override
	public String toString() {
		return _name + ":Time:" + timeValue;
	}

	/**
	 * Static and separate from any field, so a bare TimeValue can be encoded with the same tag and
	 * two-int layout.
	 */
	public static final void writeTime(ByteStringBuilder bb, TimeValue ts) {
		bb.appendByte((byte) 't');
		bb.appendInt(ts.getFirstPart());
		bb.appendInt(ts.getSecondPart());
	}

	@Override
	public void writeTo(ByteStringBuilder bb) {
		writeTime(bb, timeValue);
	}

	@Override
	public Object getData() {
		return getTimeValue();
	}

    /** The type of the element; see getValueType. */
    @Override
    public DataType getDataType() {
        return getValueType();
    }
}
