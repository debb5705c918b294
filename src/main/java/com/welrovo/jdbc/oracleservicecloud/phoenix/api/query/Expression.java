package com.welrovo.jdbc.oracleservicecloud.phoenix.api.query;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.PhoenixException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.FieldDef;

/** A node of an expression tree. */
public abstract class Expression {
	public abstract void accept(ExpressionVisitor visitor) throws ServiceException;

	/** The column this expression reads (for a column or a relationship path), else null. */
	public FieldDef getColumnReference() {
		// The default for nodes that read no column. ColumnExpression overrides it.
		return null;
	}
}
