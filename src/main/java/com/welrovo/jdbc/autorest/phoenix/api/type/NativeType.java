package com.welrovo.jdbc.autorest.phoenix.api.type;

/**
 * A native type: its name, its JDBC type number and its largest precision.
 */
public interface NativeType {
	String getTypeName();

	int getSqlType();

	int getPrecision();
}
