package com.welrovo.jdbc.eloqua.phoenix.api.query;

/** A condition the query layer cannot hand to an adapter (the SQL engine evaluates it). */
public class UnsupportedExpression extends ConditionExpression {
	/**
	 * Holds nothing; FilterParser builds it for IS NOT NULL.
	 */
	@Override
	public void accept(ExpressionVisitor visitor) {
		visitor.visit(this);
	}
}
