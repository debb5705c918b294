/*
 * Holds a named collection whose value type is Set. toString renders it as name:Set:<a,b>, and
 * writeTo emits the tag 'S', the size, then each element in getElements order.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

public class SetField extends CollectionField {
	public SetField(String name) {
		super(name);
	}

	@Override
	public DataType getValueType() {
		return DataType.Set;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(_name).append(":Set:<");
		boolean comma = false;
		for (DataElement f : getElements()) {
			if (comma) {
				sb.append(',');
			} else {
				comma = true;
			}
			sb.append(f.toString());
		}
		sb.append('>');
		return sb.toString();
	}

	@Override
	public void writeTo(ByteStringBuilder bb) {
		bb.appendByte((byte) 'S');
		bb.appendInt(size());
		for (DataElement f : getElements()) {
			// A null element is written as a null marker rather than skipped, so every element
			// yields exactly one entry after the count.
			if (f == null) {
				FieldUtils.writeNull(bb);
			} else {
				f.writeTo(bb);
			}
		}
	}

    /** The type of the element; see getValueType. */
    @Override
    public DataType getDataType() {
        return getValueType();
    }
}
