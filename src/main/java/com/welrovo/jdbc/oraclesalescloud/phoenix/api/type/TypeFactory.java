package com.welrovo.jdbc.oraclesalescloud.phoenix.api.type;

/** Maps the type names of a service's metadata to column types, and column types to accessors. */
public abstract class TypeFactory<T extends DataType> {
	public abstract T getDataType(String typeSpec);

	/**
	 * The conversion is chosen by SQL type code only, so size and scale never affect it.
	 */
	public Accessor getAccessor(DataType type) {
		return new Accessor(type.getSqlType());
	}
}
