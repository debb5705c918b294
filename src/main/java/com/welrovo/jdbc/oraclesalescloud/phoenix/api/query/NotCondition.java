/*
 * Wraps one condition to negate it and reports the NOT kind. It dispatches to both visitor types:
 * to the condition visitor directly, and to the query visitor through its NotPredicate overload.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.query;

/** NOT condition. */
public class NotCondition extends Condition implements NotPredicate {
	private final Condition condition;

	public NotCondition(Condition condition) {
		super(null);
		this.condition = condition;
	}

	public Condition getCondition() {
		return condition;
	}

	@Override
	public int getKind() {
		return NOT;
	}

	@Override
	public void accept(ConditionVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public void accept(QueryVisitor visitor) {
		// The cast selects visit(NotPredicate) among QueryVisitor's overloads.
		visitor.visit((NotPredicate) this);
	}
}
