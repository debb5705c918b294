/*
 * Each node's accept calls the visit overload for its own class, so a subclass must handle all ten
 * node kinds. Since accept does not recurse, a visitor must walk group operands itself.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.query;

/** Visits the nodes of a condition. */
public abstract class ExpressionVisitor {
	public abstract void visit(AndExpression e);

	public abstract void visit(OrExpression e);

	public abstract void visit(ComparisonExpression e);

	public abstract void visit(IsNullExpression e);

	public abstract void visit(EqualsExpression e);

	public abstract void visit(GreaterThanExpression e);

	public abstract void visit(UnsupportedExpression e);

	public abstract void visit(ContainsExpression e);

	public abstract void visit(EmptyExpression e);

	public abstract void visit(NotExpression e);
}
