/*
 * Has one visit overload for each filter node type that passes itself in. ColumnRef and ColumnExpr
 * reach it only through the FieldExpression and InExpression objects they create in accept.
 */
package com.welrovo.jdbc.sforce.phoenix.api.query;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;

/** Visits the filter of a query (to turn it into the service's query language). */
public interface QueryExpressionVisitor {
    void visit(AndExpression expression) throws SfException;

    void visit(OrExpression expression) throws SfException;

    void visit(ComparisonExpression expression) throws SfException;

    void visit(InExpression expression) throws SfException;

    void visit(IsNullExpression expression) throws SfException;

    void visit(IsNotNullExpression expression) throws SfException;

    void visit(NotExpression expression) throws SfException;

    void visit(ParentRelationshipExpression expression) throws SfException;

    void visit(FieldExpression expression) throws SfException;

    /**
     * Receives nodes the filter translation cannot express; this interface gives no other overload
     * for them.
     */
    void visit(UnsupportedExpression expression) throws SfException;
}
