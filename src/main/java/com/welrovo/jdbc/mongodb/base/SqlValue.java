package com.welrovo.jdbc.mongodb.base;

/**
 * A Java value with the java.sql.Types code it is sent as (see BaseData.getSqlTypeFor).
 */
public class SqlValue {
	private static String footprint = "$Revision$";

	private final Object value;
	private final int sqlType;

	public SqlValue(Object value) {
		// The type code is taken from the value by BaseData.getSqlTypeFor. The other constructor
		// sets it explicitly.
		this(value, BaseData.getSqlTypeFor(value));
	}

	public SqlValue(Object value, int sqlType) {
		this.value = value;
		this.sqlType = sqlType;
	}

	public Object getValue() {
		return value;
	}

	public int getSqlType() {
		return sqlType;
	}
}
