package com.welrovo.jdbc.eloqua.phoenix.api.query;

import com.welrovo.jdbc.eloqua.phoenix.api.metadata.ColumnHandle;

/** A node of the WHERE condition of a query, as the adapter's visitors read it. */
public abstract class ConditionExpression {
	public abstract void accept(ExpressionVisitor visitor);

	/** The column a column node stands for; null for other nodes. */
	public ColumnHandle getColumnReference() {
		return null;
	}

	/**
	 * Delegates to getColumnReference, so overriding that one covers both.
	 */
	public ColumnHandle getColumn() {
		return getColumnReference();
	}

	/**
	 * Always 0 unless a subclass overrides it.
	 */
	public int getKind() {
		return 0;
	}
}
