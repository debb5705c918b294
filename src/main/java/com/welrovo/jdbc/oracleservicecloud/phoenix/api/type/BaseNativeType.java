package com.welrovo.jdbc.oracleservicecloud.phoenix.api.type;

/** A native type of a driver, made by its type factory from a type definition. */
public class BaseNativeType {
	private final TypeDefinition<?> factory;
	private final TypeInfo template;

	protected BaseNativeType(TypeDefinition<?> factory, TypeInfo template) {
		this.factory = factory;
		this.template = template;
	}

	public TypeDefinition<?> getFactory() {
		return factory;
	}

	/** The definition this type was made from. */
	public TypeInfo getTypeTemplate() {
		return template;
	}

	public int getNativeTypeId() {
		return template.getNativeTypeId();
	}

	public String getName() {
		return template.getName();
	}

	public String getExternalNativeName() {
		return template.getExternalNativeName();
	}

	public String getInternalNativeName() {
		return template.getName();
	}

	/**
	 * Where a column's precision comes from: 1 its precision (decimals), 2 its length (character
	 * and binary types), 3 the type's precision.
	 */
	public int getPrecisionSource() {
		switch (template.getJDBCType()) {
		case java.sql.Types.DECIMAL:
		case java.sql.Types.NUMERIC:
			return 1;
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
		case java.sql.Types.LONGVARCHAR:
		case java.sql.Types.BINARY:
		case java.sql.Types.VARBINARY:
		case java.sql.Types.LONGVARBINARY:
			return 2;
		default:
			return 3;
		}
	}

	public int getSqlType() {
		return template.getJDBCType();
	}

	public int getJDBCType() {
		return template.getJDBCType();
	}

	public int getJDBCPrecision() {
		return template.getJDBCPrecision();
	}

	public int getScale() {
		return template.getScale();
	}

	public boolean isNullable() {
		return template.isNullable();
	}

	public TypeAccessor<?, ?, ?> getAccessor() {
		return template.getAccessor();
	}

	@Override
	public String toString() {
		return getExternalNativeName();
	}
}
