/*
 * Carries only its column and no value operand; accept dispatches to visit(EqualsExpression) for
 * the visitor to translate.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.query;

import com.welrovo.jdbc.eloqua.phoenix.api.metadata.ColumnHandle;

/** column equal to the empty text */
public class EqualsExpression extends ColumnCondition {
	public EqualsExpression(ColumnHandle column) {
		super(column);
	}

	@Override
	public void accept(ExpressionVisitor visitor) {
		visitor.visit(this);
	}
}
