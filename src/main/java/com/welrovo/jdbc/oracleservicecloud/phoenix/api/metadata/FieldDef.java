package com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.AbstractMetaField;

/** A column of a mapped table: its SQL name and the native field it stands for. */
public class FieldDef {
	private final String name;
	private final AbstractMetaField metaField;

	public FieldDef(String name, AbstractMetaField metaField) {
		this.name = name;
		this.metaField = metaField;
	}

	public String getName() {
		return name;
	}

	public AbstractMetaField getMetaField() {
		return metaField;
	}

	public AbstractMetaField toMetaField() {
		return metaField;
	}

	public boolean isNullable() {
		return metaField.isNullable();
	}

	/** Whether the service can filter on this column with the operator (bit operator - 21 / 32 is null). */
	public boolean canFilterOperator(int operator) {
		int filterable = metaField.getFilterable();
		// Operator 32 maps to bit 9, and any other operator to operator - 21. Operator 23 checks
		// bit 2 (value 4); a bit outside 0..30 is never filterable.
		int bit = operator == 32 ? 9 : operator - 21;
		return bit >= 0 && bit < 31 && (filterable & (1 << bit)) != 0;
	}

	@Override
	public String toString() {
		return name;
	}
}
