package com.welrovo.jdbc.mongodb.phoenix.api.type;

import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

/**
 * Holds the fixed description of a database type. BaseType's constructor copies these
 * package-private fields, and the description supplies the template for precision, scale and
 * collation.
 */
public class ColumnDef {

	/**
	 * Index of the type in the target database, exposed later through BaseType.getNativeTypeId.
	 */
	final int nativeTypeId;

	/***************************************************************************
	 * The internal name assigned to the type. This name is known to the
	 * database backend.
	 */
	final String internalNativeName;

	/***************************************************************************
	 * The external name assigned to the type, commonly known as the JDBC name.
	 */
	final String externalNativeName;

	/***************************************************************************
	 * The <code>TypeAccessor</code> controls the conversion of values to and
	 * from Java objects.
	 */
	final TypeAccessor<?, ?, ?> accessor;

	/***************************************************************************
	 * The <code>DataType</code> is the canonical type for this database type.
	 */
	final DataType pxSqlType;

	/***************************************************************************
	 * The <code>Collator</code> is the template for the database type.
	 */
	final Collator template;

	/***************************************************************************
	 * A remark describing the type
	 */
	final String remarks;

	public ColumnDef(int nativeTypeId, String internalNativeName,
			String externalNativeName, TypeAccessor<?, ?, ?> accessor,
			DataType pxSqlType, Collator template, String remarks) {
		this.nativeTypeId = nativeTypeId;
		this.internalNativeName = internalNativeName;
		this.externalNativeName = externalNativeName;
		this.accessor = accessor;
		this.pxSqlType = pxSqlType;
		this.template = template;
		this.remarks = remarks;
	}

	/**
	 * Return the remarks for the type, or an empty string if none
	 */
	public String getRemarks() {
		// Callers never receive null; missing remarks come back as an empty string.
		return remarks == null ? "" : remarks;
	}

	/** The type's spec text (native name, kind, size, flags, ...), kept as its remarks. */
	public String getTypeSpec() {
		return getRemarks();
	}
}
