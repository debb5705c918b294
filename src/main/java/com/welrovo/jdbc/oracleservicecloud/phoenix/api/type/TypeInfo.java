package com.welrovo.jdbc.oracleservicecloud.phoenix.api.type;

/**
 * The properties of one native type: its id and names, JDBC type, precision (length), scale,
 * nullability and the accessor that converts its values.
 */
public class TypeInfo {
	protected int nativeTypeId;
	protected String name;
	protected String externalNativeName;
	protected int jdbcType;
	protected int jdbcPrecision;
	protected int scale;
	protected boolean nullable = true;
	protected TypeAccessor<?, ?, ?> accessor;
	protected Object options;

	public int getNativeTypeId() {
		return nativeTypeId;
	}

	public String getName() {
		return name;
	}

	public String getExternalNativeName() {
		return externalNativeName;
	}

	public int getJDBCType() {
		return jdbcType;
	}

	public int getJDBCPrecision() {
		return jdbcPrecision;
	}

	public int getScale() {
		return scale;
	}

	public boolean isNullable() {
		return nullable;
	}

	public TypeAccessor<?, ?, ?> getAccessor() {
		return accessor;
	}

	public Object getOptions() {
		return options;
	}
}
