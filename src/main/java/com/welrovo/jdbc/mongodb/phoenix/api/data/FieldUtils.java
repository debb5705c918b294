package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.core.DataBuffer;
import com.welrovo.jdbc.mongodb.phoenix.api.type.PxSqlType;

/**
 * Element for a null value; it writes only the null tag byte, also used for null items in lists
 * and maps.
 */
public class FieldUtils extends DataElement implements DataHolder<Object> {

	FieldUtils(String name) {
		super(name);
	}

	@Override
	public PxSqlType getDataType() {
		return PxSqlType.Null;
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
	 * A single tag byte with no payload.
	 */
	static public final void writeNull(DataBuffer buffer) {
		buffer.writeByte((byte) 0x3F);
	}

	@Override
	public final void writeTo(DataBuffer buffer) {
		writeNull(buffer);
	}
}
