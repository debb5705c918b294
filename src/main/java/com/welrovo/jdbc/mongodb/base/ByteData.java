package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/**
 * Value handler of a small integer type (TINYINT and the like); the value is kept as an int by
 * IntBaseData, and Byte and Short values are widened to it.
 */
public class ByteData extends IntBaseData {
	public ByteData(BaseConnection connection, int columnType) {
		super(connection, columnType);
	}

	@Override
	public void setObject(int maxlen, Object x) throws SQLException {
		// Other Number types are narrowed with intValue, so 3.9 becomes 3 and Long 4294967297
		// becomes 1.
		super.setObject(maxlen, x instanceof Number && !(x instanceof Integer) ? Integer.valueOf(((Number) x).intValue()) : x);
	}
}
