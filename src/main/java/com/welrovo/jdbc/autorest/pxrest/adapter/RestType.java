package com.welrovo.jdbc.autorest.pxrest.adapter;

import com.welrovo.jdbc.autorest.phoenix.api.type.NativeType;

/**
 * A column type of the REST drivers: the SQL engine's type name, its JDBC type number, whether it
 * takes a size, and its largest precision.
 */
public class RestType implements NativeType {
	private final String typeName;
	private final int sqlType;
	/**
	 * In RestTypeFactory only VARCHAR and VARBINARY are sized.
	 */
	private final boolean sized;
	/**
	 * Integer.MAX_VALUE for the variable and long character and binary types, which have no fixed
	 * limit.
	 */
	private final int precision;

	public RestType(String typeName, int sqlType, boolean sized, int precision) {
		this.typeName = typeName;
		this.sqlType = sqlType;
		this.sized = sized;
		this.precision = precision;
	}

	@Override
	public String getTypeName() {
		return typeName;
	}

	@Override
	public int getSqlType() {
		return sqlType;
	}

	public boolean isSized() {
		return sized;
	}

	@Override
	public int getPrecision() {
		return precision;
	}
}
