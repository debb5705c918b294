/*
 * Stands for an explicit null entry: its type is Null and its data is null, it prints as the word
 * null, and it serialises as a single marker byte.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

public class FieldUtils extends DataElement implements DataHolder<Object> {

	FieldUtils(String name) {
		super(name);
	}

	@Override
	public DataType getDataType() {
		return DataType.Null;
	}

	@Override
	public Object getData() {
		return null;
	}
	
	@Override
	public StringBuilder appendTo(StringBuilder builder, boolean withName) {		
		if (withName)
			appendName(builder);
		builder.append("null");
		return builder;
	}

	@Override
	public String toString() {
		return _name + ":Null:null";
	}

	/**
	 * ListElement and MapElement call this static form for their null slots, so a null child and
	 * one of these elements write the same byte.
	 */
	static public final void writeNull(ByteStringBuilder buffer) {
		buffer.writeByte((byte) 0x3F);
	}

	@Override
	public final void writeTo(ByteStringBuilder buffer) {
		writeNull(buffer);
	}
}
