/*
 * Pairs a generic value with the DataType given at construction, which getValueType returns as
 * stored instead of a fixed type. appendTo renders the value as text chosen by that type's
 * one-character code.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.type.Base64Codec;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.BinaryBytes;

public class ValueField<T> extends DataElement implements DataHolder<T> {
	private DataType valueType;
	private T data;

	ValueField(String name, DataType dt, T value) {
		super(name);
		data = value;
		valueType = dt;
	}

	@Override
	public DataType getValueType() {
		return valueType;
	}

	@Override
	public T getData() {
		return data;
	}

	@Override
	public StringBuilder appendTo(StringBuilder sb, boolean includeName) {
		if (includeName) {
			appendName(sb);
		}

		if (data == null) {
			sb.append("null");
			return sb;
		}

		// A null value is handled above, so the switch only sees data; code 'x' requires
		// BinaryBytes data and writes it base64-encoded in quotes, 'c' goes through appendQuoted,
		// and every other code prints toString unquoted.
		switch (valueType.getCode()) {
		case 'x':
			byte[] bb = ((BinaryBytes) data).getBytes();
			sb.append('"').append(Base64Codec.encode(bb)).append('"');
			break;
		case 'c':
			appendQuoted(sb, data.toString());
			break;
		default:
			sb.append(data.toString());
		}
		return sb;
	}

	@Override
	public String toString() {
		// Guillemets mark where the value starts and ends in the debug text.
		return _name + ':' + valueType.name() + ":«" + data + '»';
	}

	@Override
	public void writeTo(ByteStringBuilder b) {
		throw new UnsupportedOperationException("serialize");
	}

    /** The type of the element; see getValueType. */
    @Override
    public DataType getDataType() {
        return getValueType();
    }
}
