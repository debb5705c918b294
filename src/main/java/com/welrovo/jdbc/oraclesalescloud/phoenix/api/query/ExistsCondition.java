package com.welrovo.jdbc.oraclesalescloud.phoenix.api.query;

/** EXISTS (subquery); the subquery is left to the SQL engine. */
public class ExistsCondition extends Condition implements ExistsPredicate {
	/**
	 * Carries no column and no subquery; it only marks that the clause holds EXISTS.
	 */
	public ExistsCondition() {
		super(null);
	}

	@Override
	public int getKind() {
		return EXISTS;
	}

	@Override
	public void accept(ConditionVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public void accept(QueryVisitor visitor) {
		visitor.visit((ExistsPredicate) this);
	}
}
