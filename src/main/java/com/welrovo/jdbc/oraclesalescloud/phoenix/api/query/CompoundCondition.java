/*
 * Base of AND and OR: keeps the child conditions in the list it is given, not a copy, and passes
 * no column to Condition, so getColumnReference is null. Both the condition view and the predicate
 * view index that same list.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.query;

import java.util.List;

/** Conditions joined by AND or OR. */
public abstract class CompoundCondition extends Condition implements CompoundPredicate {
	private final List<Condition> conditions;

	protected CompoundCondition(List<Condition> conditions) {
		super(null);
		this.conditions = conditions;
	}

	public int getConditionCount() {
		return conditions.size();
	}

	public Condition getCondition(int index) {
		return conditions.get(index);
	}

	@Override
	public int getChildCount() {
		return conditions.size();
	}

	@Override
	public Predicate getChild(int index) {
		return conditions.get(index);
	}

	@Override
	public void accept(QueryVisitor visitor) {
		visitor.visit((CompoundPredicate) this);
	}
}
