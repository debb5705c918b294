/*
 * A fixed TRUE or FALSE with no column; getValue gives the boolean, getKind the CONSTANT kind, and
 * each accept hands the condition to the matching visitor method.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.query;

/** TRUE or FALSE. */
public class ConstantCondition extends Condition implements ConstantPredicate {
	private final boolean value;

	public ConstantCondition(boolean value) {
		super(null);
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}

	@Override
	public int getKind() {
		return CONSTANT;
	}

	@Override
	public void accept(ConditionVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public void accept(QueryVisitor visitor) {
		visitor.visit((ConstantPredicate) this);
	}
}
