/*
 * Joins conditions with OR. StatementParser builds one only when a level holds more than one
 * alternative.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.query;

import java.util.List;

public class OrCondition extends CompoundCondition {
	public OrCondition(List<Condition> conditions) {
		super(conditions);
	}

	@Override
	public int getKind() {
		return OR;
	}

	@Override
	public void accept(ConditionVisitor visitor) {
		visitor.visit(this);
	}
}
