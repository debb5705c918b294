package com.welrovo.jdbc.eloqua.phoenix.api.query;

import com.welrovo.jdbc.eloqua.phoenix.api.metadata.ColumnHandle;

/** A node that adds no condition of its own: a column operand, or no condition at all. */
public class EmptyExpression extends ConditionExpression {
	private final ColumnHandle column;

	public EmptyExpression(ColumnHandle column) {
		// The column is kept as given; a null one gives a node that names no column.
		this.column = column;
	}

	@Override
	public ColumnHandle getColumnReference() {
		return column;
	}

	@Override
	public void accept(ExpressionVisitor visitor) {
		visitor.visit(this);
	}
}
