/*
 * Carries only its column; FilterParser builds it for col IS NULL, and accept dispatches to
 * visit(IsNullExpression).
 */
package com.welrovo.jdbc.eloqua.phoenix.api.query;

import com.welrovo.jdbc.eloqua.phoenix.api.metadata.ColumnHandle;

/** column IS NULL */
public class IsNullExpression extends ColumnCondition {
	public IsNullExpression(ColumnHandle column) {
		super(column);
	}

	@Override
	public void accept(ExpressionVisitor visitor) {
		visitor.visit(this);
	}
}
