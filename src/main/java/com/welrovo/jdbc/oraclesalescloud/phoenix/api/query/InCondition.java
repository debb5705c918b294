/*
 * column IN (operands): keeps the operand list as given, reports kind IN, and reaches query
 * visitors as an InListPredicate.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.query;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.Session;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.ColumnReference;

import java.util.List;

/** column IN (values). */
public class InCondition extends Condition implements InListPredicate {
	private final List<Operand> values;

	public InCondition(ColumnReference column, List<Operand> values) {
		super(column);
		this.values = values;
	}

	public Object[] getValues(Session session) {
		// Evaluates every operand anew through the session, in list order, into a fresh array on
		// each call; an empty list gives an empty array.
		Object[] result = new Object[values.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = values.get(i).evaluate(session);
		}
		return result;
	}

	@Override
	public int getKind() {
		return IN;
	}

	@Override
	public void accept(ConditionVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public void accept(QueryVisitor visitor) {
		visitor.visit((InListPredicate) this);
	}
}
