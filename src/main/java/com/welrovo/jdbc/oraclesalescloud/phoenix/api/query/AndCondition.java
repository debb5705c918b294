/*
 * Joins conditions by AND: reports kind AND and dispatches to visit(AndCondition); query visitors
 * take the CompoundCondition path.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.query;

import java.util.List;

public class AndCondition extends CompoundCondition {
	public AndCondition(List<Condition> conditions) {
		super(conditions);
	}

	@Override
	public int getKind() {
		return AND;
	}

	@Override
	public void accept(ConditionVisitor visitor) {
		visitor.visit(this);
	}
}
