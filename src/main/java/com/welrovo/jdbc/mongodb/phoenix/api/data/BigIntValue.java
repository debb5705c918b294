/*
 * Wraps one named long as a tree element that reports the BigInt type and prints as the bare
 * number, with the name in front only when asked. It serialises as one marker byte followed by the
 * long, written by the buffer.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

public class BigIntValue extends DataElement implements DataHolder {
	private long longValue;

	BigIntValue(String name, long lvalue) {
		super(name);
		this.longValue = lvalue;
	}

	@Override
	public DataType getDataType() {
		return DataType.BigInt;
	}

	public Long getLongValue() {
		return longValue;
	}
	
	@Override
	public StringBuilder appendTo(StringBuilder builder, boolean withName) {
		if (withName)
			appendName(builder);
		builder.append(longValue);
		return builder;
	}

	@Override
	public String toString() {
		return _name + ":BigInt:" + longValue;
	}

	/**
	 * Static so a long can be written without an element instance; writeTo delegates here, so both
	 * paths emit the same marker.
	 */
	public static final void writeLong(ByteStringBuilder buffer, long data) {
		buffer.writeByte((byte) 0x6C);
		buffer.writeLong(data);
	}

	@Override
	public void writeTo(ByteStringBuilder buffer) {
		writeLong(buffer, longValue);
	}

	@Override
	public Object getData() {
		return getLongValue();
	}
}
