package com.welrovo.jdbc.oracleservicecloud.phoenix.api.query;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.FieldDef;

/** A reference to a column, as the driver builds it itself. */
public class ColumnRef extends ColumnExpression {
	/**
	 * Has no accept of its own, so visitors receive it through visit(ColumnExpression).
	 */
	public ColumnRef(FieldDef column) {
		super(column);
	}
}
