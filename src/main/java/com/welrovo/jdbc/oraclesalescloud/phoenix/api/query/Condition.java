package com.welrovo.jdbc.oraclesalescloud.phoenix.api.query;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.ColumnReference;

/** A condition of a WHERE clause, also seen as a Predicate of its kind. */
public abstract class Condition implements Predicate {
	private final ColumnReference column;

	protected Condition(ColumnReference column) {
		this.column = column;
	}

	/** The column the condition tests; null for AND, OR, NOT and constants. */
	public ColumnReference getColumnReference() {
		return column;
	}

	/**
	 * Calls the visitor's overload for the concrete class; LikeCondition is visited as itself, not
	 * as a CompareCondition.
	 */
	public abstract void accept(ConditionVisitor visitor);
}
