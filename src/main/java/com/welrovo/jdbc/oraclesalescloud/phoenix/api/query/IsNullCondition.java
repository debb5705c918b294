/*
 * Covers both IS NULL and IS NOT NULL with the one NULL kind; isNegated tells them apart (true for
 * IS NOT NULL), so a consumer that reads only getKind treats both alike.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.query;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.ColumnReference;

/** column IS [NOT] NULL. */
public class IsNullCondition extends Condition implements NullPredicate {
	private final boolean negated;

	public IsNullCondition(ColumnReference column, boolean negated) {
		super(column);
		this.negated = negated;
	}

	public boolean isNegated() {
		return negated;
	}

	@Override
	public int getKind() {
		return NULL;
	}

	@Override
	public void accept(ConditionVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public void accept(QueryVisitor visitor) {
		visitor.visit((NullPredicate) this);
	}
}
