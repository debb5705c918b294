/*
 * Double-dispatch base: each query node's accept calls the visit overload for its own type, so a
 * subclass decides per node kind what to do and whether to descend. Each overload except the
 * ConstantQuery one is abstract and must be implemented; constants fall to an empty default. The
 * overloads are declared to throw ConversionException.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.query;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;

public abstract class QueryVisitor
{
    static String footprint = "$Revision$";

    public abstract void visit(OrExpression expression)
            throws ConversionException;

    public abstract void visit(CompositeQuery query)
            throws ConversionException;

    public abstract void visit(ValueExpression expression)
            throws ConversionException;

    public abstract void visit(ArrayFetch fetch)
            throws ConversionException;

    public abstract void visit(GroupNode node)
            throws ConversionException;

    public abstract void visit(OrderNode node)
            throws ConversionException;

    public abstract void visit(FilterNode node)
            throws ConversionException;

    public abstract void visit(MetadataNode node)
            throws ConversionException;

    public abstract void visit(FieldExpression expression)
            throws ConversionException;

    public abstract void visit(ParameterExpression expression)
            throws ConversionException;

    public void visit(ConstantQuery column) throws ConversionException
    {

    }
}
