/*
 * Wraps one column definition as a leaf of an expression tree, reports it through
 * getColumnReference and dispatches itself to the visitor's column case.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.query;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.PhoenixException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.FieldDef;

/** A column of the query's table. */
public class ColumnExpression extends Expression {
	private final FieldDef column;

	public ColumnExpression(FieldDef column) {
		this.column = column;
	}

	/**
	 * Replaces the base class's null, so a RelationshipExpression chain can reach the column at
	 * its bottom.
	 */
	@Override
	public FieldDef getColumnReference() {
		return column;
	}

	@Override
	public void accept(ExpressionVisitor visitor) throws ServiceException {
		visitor.visit(this);
	}
}
