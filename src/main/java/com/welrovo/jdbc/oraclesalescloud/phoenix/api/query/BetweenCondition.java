/*
 * Represents column BETWEEN low AND high, with both bounds kept as operands that are not evaluated
 * here; condition visitors see the class itself, while query visitors see it as a
 * BetweenPredicate.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.query;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.ColumnReference;

/** column BETWEEN low AND high. */
public class BetweenCondition extends Condition implements BetweenPredicate {
	private final Operand low;
	private final Operand high;

	public BetweenCondition(ColumnReference column, Operand low, Operand high) {
		super(column);
		this.low = low;
		this.high = high;
	}

	public Operand getLow() {
		return low;
	}

	public Operand getHigh() {
		return high;
	}

	@Override
	public int getKind() {
		return BETWEEN;
	}

	@Override
	public void accept(ConditionVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public void accept(QueryVisitor visitor) {
		// The cast makes Java pick the visit(BetweenPredicate) overload at compile time.
		visitor.visit((BetweenPredicate) this);
	}
}
