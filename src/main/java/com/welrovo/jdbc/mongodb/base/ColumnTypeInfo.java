package com.welrovo.jdbc.mongodb.base;

/**
 * Type of the column a parameter is bound to, taken from the target table's result metadata: a
 * parameter descriptor with the column's display size, native type and read-only flag.
 */
public class ColumnTypeInfo extends ParamDescriptor {
	private static String footprint = "$Revision$";

	public int displaySize;
	public int nativeType;
	public boolean readOnly;

	/**
	 * By default a parameter is an input with unknown nullability, until the fields are set.
	 */
	public ColumnTypeInfo() {
		this.mode = java.sql.ParameterMetaData.parameterModeIn;
		this.nullable = java.sql.ParameterMetaData.parameterNullableUnknown;
	}
}
