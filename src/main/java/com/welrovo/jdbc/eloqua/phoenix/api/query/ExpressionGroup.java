/*
 * Base of AndExpression and OrExpression. It keeps the operand list it is given, uncopied, and
 * getOperandCount/getOperand return the same as size/get.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.query;

import java.util.List;

/** Conditions joined by AND or OR. */
public abstract class ExpressionGroup extends ConditionExpression {
	private final List<ConditionExpression> operands;

	protected ExpressionGroup(List<ConditionExpression> operands) {
		this.operands = operands;
	}

	public int size() {
		return operands.size();
	}

	public ConditionExpression get(int i) {
		return operands.get(i);
	}

	public int getOperandCount() {
		return size();
	}

	public ConditionExpression getOperand(int i) {
		return get(i);
	}
}
