package com.welrovo.jdbc.eloqua.phoenix.api.query;

import com.welrovo.jdbc.eloqua.phoenix.api.metadata.ColumnHandle;

/** column greater than the empty text (not empty) */
public class GreaterThanExpression extends ColumnCondition {
	/**
	 * Holds only the column; the empty text it compares against is implied by the class.
	 */
	public GreaterThanExpression(ColumnHandle column) {
		super(column);
	}

	@Override
	public void accept(ExpressionVisitor visitor) {
		visitor.visit(this);
	}
}
