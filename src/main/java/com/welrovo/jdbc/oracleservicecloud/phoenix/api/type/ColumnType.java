package com.welrovo.jdbc.oracleservicecloud.phoenix.api.type;

/** The kind of an aggregated column (COUNT, MIN, MAX, SUM, AVG) and its SQL type. */
public class ColumnType {
	private final String function;
	private final int sqlType;

	public ColumnType(String function, int sqlType) {
		this.function = function;
		this.sqlType = sqlType;
	}

	public String getFunction() {
		return function;
	}

	public int getSqlType() {
		return sqlType;
	}
}
