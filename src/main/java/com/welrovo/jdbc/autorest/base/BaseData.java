package com.welrovo.jdbc.autorest.base;

import java.sql.SQLException;
import java.util.Arrays;

/**
 * A value on its way into a column: typed, and cut to the column's size where it is text or bytes.
 */
public class BaseData {
	private final BaseFieldSize maxFieldSize;
	private int type;
	private Object value;

	public BaseData(int type, BaseFieldSize maxFieldSize) {
		this.type = type;
		this.maxFieldSize = maxFieldSize;
	}

	public void setValue(int type, Object value) throws SQLException {
		// The type is replaced even when the value is left as it is.
		this.type = type;
		// A missing BaseFieldSize, or a size of 0 or less, means no cut. With max 5, "abcdefgh"
		// becomes "abcde".
		int max = maxFieldSize == null ? 0 : maxFieldSize.getSize();
		if (max > 0 && value instanceof String && ((String) value).length() > max) {
			value = ((String) value).substring(0, max);
		} else if (max > 0 && value instanceof byte[] && ((byte[]) value).length > max) {
			value = Arrays.copyOf((byte[]) value, max);
		}
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}
