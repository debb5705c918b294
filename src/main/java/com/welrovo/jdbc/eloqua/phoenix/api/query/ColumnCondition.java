package com.welrovo.jdbc.eloqua.phoenix.api.query;

import com.welrovo.jdbc.eloqua.phoenix.api.metadata.ColumnHandle;

/** A condition on one column; its column operand is getCondition() (or getLeft()). */
public abstract class ColumnCondition extends ConditionExpression {
	private final EmptyExpression left;

	protected ColumnCondition(ColumnHandle column) {
		// The column is wrapped as an EmptyExpression, so visitors reach it through
		// getColumnReference.
		this.left = new EmptyExpression(column);
	}

	public ConditionExpression getLeft() {
		return left;
	}

	public ConditionExpression getCondition() {
		return left;
	}
}
