/*
 * An AND of two or more conditions, as FilterParser builds it; accept dispatches to
 * visit(AndExpression).
 */
package com.welrovo.jdbc.eloqua.phoenix.api.query;

import java.util.List;

public class AndExpression extends ExpressionGroup {
	public AndExpression(List<ConditionExpression> operands) {
		super(operands);
	}

	@Override
	public void accept(ExpressionVisitor visitor) {
		visitor.visit(this);
	}
}
