/*
 * Declares one visit method for each of ten node kinds of the filter and expression tree. Each
 * node's accept calls the overload that matches its own static type. A concrete subclass must
 * therefore implement all ten methods to handle every kind.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.query;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;

/** Visits the nodes of a filter tree; each node calls the visit method of its kind. */
public abstract class ExpressionVisitor implements QueryExpressionVisitor {
	/**
	 * Composite nodes do not visit their children themselves, so an implementation must walk them
	 * through getChildCount and getChild.
	 */
	public abstract void visit(AndFilter filter) throws ServiceException;

	public abstract void visit(OrFilter filter) throws ServiceException;

	public abstract void visit(ComparisonFilter filter) throws ServiceException;

	public abstract void visit(InFilter filter) throws ServiceException;

	public abstract void visit(IsNullFilter filter) throws ServiceException;

	/**
	 * NullFilter extends IsNotNullFilter and has no accept of its own, so its nodes arrive here as
	 * well.
	 */
	public abstract void visit(IsNotNullFilter filter) throws ServiceException;

	public abstract void visit(EmptyFilter filter) throws ServiceException;

	public abstract void visit(NotFilter filter) throws ServiceException;

	public abstract void visit(RelationshipExpression filter) throws ServiceException;

	/**
	 * ColumnRef inherits ColumnExpression's accept, so its nodes arrive here too.
	 */
	public abstract void visit(ColumnExpression filter) throws ServiceException;
}
