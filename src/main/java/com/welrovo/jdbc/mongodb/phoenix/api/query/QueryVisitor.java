package com.welrovo.jdbc.mongodb.phoenix.api.query;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;

/**
 * Each node's accept calls the overload for its own class. Subclasses must handle every node type
 * except ConstantQuery, which defaults to doing nothing.
 */
public abstract class QueryVisitor
{
    static String footprint = "$Revision$";

    public abstract void visit(OrExpression paramOrExpression)
            throws ConversionException;

    public abstract void visit(CompositeQuery paramCompositeExpression)
            throws ConversionException;

    public abstract void visit(ValueExpression paramValueExpression)
            throws ConversionException;

    public abstract void visit(ArrayFetch paramArrayFetch)
            throws ConversionException;

    public abstract void visit(GroupNode paramGroupNode)
            throws ConversionException;

    public abstract void visit(OrderNode paramOrderNode)
            throws ConversionException;

    public abstract void visit(FilterNode paramFilterNode)
            throws ConversionException;

    public abstract void visit(MetadataNode paramMetaqdataNode)
            throws ConversionException;

    public abstract void visit(FieldExpression paramFieldExpression)
            throws ConversionException;

    public abstract void visit(ParameterExpression paramParameterRange)
            throws ConversionException;

    /**
     * Not abstract, so adding constants did not force every visitor to change.
     */
    public void visit(ConstantQuery column) throws ConversionException
    {

    }
}
