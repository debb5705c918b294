/*
 * Carries only its column and no text operand; accept dispatches to visit(ContainsExpression).
 */
package com.welrovo.jdbc.eloqua.phoenix.api.query;

import com.welrovo.jdbc.eloqua.phoenix.api.metadata.ColumnHandle;

/** column containing a text */
public class ContainsExpression extends ColumnCondition {
	public ContainsExpression(ColumnHandle column) {
		super(column);
	}

	@Override
	public void accept(ExpressionVisitor visitor) {
		visitor.visit(this);
	}
}
