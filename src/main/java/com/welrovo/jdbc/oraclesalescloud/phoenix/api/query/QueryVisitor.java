/*
 * Declares one abstract visit per predicate interface, so a subclass that walks a WHERE clause
 * must supply all ten. A predicate's accept picks the overload, as NotCondition does by casting
 * itself to NotPredicate. Any visit may throw PhoenixException to stop the walk.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.query;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.PhoenixException;

/** Visits the predicates of a WHERE clause. */
public abstract class QueryVisitor {
	public abstract void visit(CompoundPredicate p) throws PhoenixException;

	public abstract void visit(ConstantPredicate p) throws PhoenixException;

	public abstract void visit(ComparisonPredicate p) throws PhoenixException;

	public abstract void visit(InListPredicate p) throws PhoenixException;

	public abstract void visit(NotPredicate p) throws PhoenixException;

	public abstract void visit(NullPredicate p) throws PhoenixException;

	public abstract void visit(SubqueryPredicate p) throws PhoenixException;

	public abstract void visit(ExistsPredicate p) throws PhoenixException;

	public abstract void visit(FunctionPredicate p) throws PhoenixException;

	public abstract void visit(BetweenPredicate p) throws PhoenixException;
}
