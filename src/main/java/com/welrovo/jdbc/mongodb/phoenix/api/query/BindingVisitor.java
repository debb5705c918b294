/*
 * Walks a query tree and wraps the children of value-bearing nodes in a MetadataNode carrying one
 * KeyMeta. OR and AND nodes recurse into each operand and a FilterNode recurses into its child.
 * Value, array, group, order and parameter nodes get wrapped, while metadata and field nodes are
 * left as they are. bind changes the given tree in place and returns the same root, so callers
 * that must keep an original pass a copy.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.query;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.KeyMeta;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;

public class BindingVisitor extends QueryVisitor
{
    static String footprint = "$Revision$";
    private KeyMeta metadata;

    public BindingVisitor(KeyMeta metadata)
    {
        this.metadata = metadata;
    }

    public QueryColumn bind(QueryColumn column)
            throws SqlException
    {
        // A null tree returns null without visiting, so callers can pass an absent condition
        // straight through.
        if (column == null)
            return null;
        column.accept(this);
        return column;
    }

    @Override
    public void visit(OrExpression column)
            throws SqlException
    {
        for (int i = 0; i < column.operandCount(); i++)
            column.getOperand(i).accept(this);
    }

    @Override
    public void visit(CompositeQuery column)
            throws SqlException
    {
        for (int i = 0; i < column.operandCount(); i++)
            column.getOperand(i).accept(this);
    }

    @Override
    public void visit(ValueExpression column)
            throws SqlException
    {
        // Wrapping does not descend into the child, so one bind pass adds one MetadataNode layer
        // here; binding the same tree twice nests two layers.
        column.wrapWithMetadata(metadata);
    }

    @Override
    public void visit(ArrayFetch column)
            throws SqlException
    {
        column.wrapWithMetadata(metadata);
    }

    @Override
    public void visit(GroupNode column)
            throws SqlException
    {
        column.wrapWithMetadata(metadata);
    }

    @Override
    public void visit(OrderNode column)
            throws SqlException
    {
        column.wrapWithMetadata(metadata);
    }

    @Override
    public void visit(FilterNode column)
            throws SqlException
    {
        column.getChild().accept(this);
    }

    /**
     * A MetadataNode met as an operand is not entered, so its subtree keeps the metadata it
     * already has.
     */
    @Override
    public void visit(MetadataNode column)
            throws SqlException
    {
    }

    @Override
    public void visit(FieldExpression column)
            throws SqlException
    {
    }

    @Override
    public void visit(ParameterExpression column)
            throws SqlException
    {
        column.wrapWithMetadata(metadata);
    }
}
