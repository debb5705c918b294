/*
 * Declares one visit method per condition class; each condition's accept calls the matching one,
 * so a new condition class needs a method here and an override in every concrete visitor.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.query;

/** Visits the conditions of a WHERE clause. */
public abstract class ConditionVisitor {
	public abstract void visit(AndCondition c);

	public abstract void visit(OrCondition c);

	public abstract void visit(CompareCondition c);

	public abstract void visit(InCondition c);

	public abstract void visit(IsNullCondition c);

	public abstract void visit(BetweenCondition c);

	public abstract void visit(ConstantCondition c);

	public abstract void visit(ExistsCondition c);

	public abstract void visit(LikeCondition c);

	public abstract void visit(NotCondition c);
}
