package com.welrovo.jdbc.oracleservicecloud.phoenix.api.type;

/**
 * A type definition of native types of kind T: a type system (the type factory) or the
 * definition of one type, as handed to the factory's createType.
 */
public class TypeDefinition<T> extends TypeInfo {
	protected TypeDefinition() {
	}

	TypeDefinition(int id, String name, String externalName, int jdbcType, int precision, int scale,
			TypeAccessor<?, ?, ?> accessor, Object options) {
		this.nativeTypeId = id;
		this.name = name;
		this.externalNativeName = externalName;
		this.jdbcType = jdbcType;
		this.jdbcPrecision = precision;
		this.scale = scale;
		this.accessor = accessor;
		this.options = options;
	}
}
