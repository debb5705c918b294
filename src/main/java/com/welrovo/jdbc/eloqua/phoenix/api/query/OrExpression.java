/*
 * An OR of conditions, as FilterParser builds it; accept dispatches to visit(OrExpression).
 */
package com.welrovo.jdbc.eloqua.phoenix.api.query;

import java.util.List;

public class OrExpression extends ExpressionGroup {
	public OrExpression(List<ConditionExpression> operands) {
		super(operands);
	}

	@Override
	public void accept(ExpressionVisitor visitor) {
		visitor.visit(this);
	}
}
