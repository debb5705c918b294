package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/**
 * Value handler of a BIT value, kept as 0 or 1 by IntBaseData; Boolean values are turned into
 * 1 and 0.
 */
public class BooleanData extends IntBaseData {
	public BooleanData(BaseConnection connection, int columnType) {
		super(connection, columnType);
	}

	@Override
	public void setObject(int maxlen, Object x) throws SQLException {
		if (x instanceof Boolean) {
			x = Integer.valueOf(((Boolean) x).booleanValue() ? 1 : 0);
		} else if (x instanceof Number && !(x instanceof Integer)) {
			// Numbers are tested after intValue(), so 0.5 becomes 0 and Long 4294967296, whose
			// intValue is 0, also becomes 0.
			x = Integer.valueOf(((Number) x).intValue() != 0 ? 1 : 0);
		}
		super.setObject(maxlen, x);
	}
}
