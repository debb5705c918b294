package com.welrovo.jdbc.oracleservicecloud.soap;

/** An attribute as far as the type mapping needs it. */
public interface ClassField {
	AttributeType getDataType();

	/**
	 * The boxed type lets implementations return null.
	 */
	Long getCustomType();

	String getDataTypeName();
}
