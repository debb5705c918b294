/*
 * A leaf holding one fixed value: it reports no column, counts as a single leaf, and its copies
 * carry the same value reference. QueryVisitor gives it an empty default visit, so visitors that
 * don't override it skip constants.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.query;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;

public class ConstantQuery extends LeafQuery
{
    static String footprint = "$Revision$";
    private Object value;

    public ConstantQuery(Object value)
    {
        super(CONSTANT_TYPE);
        this.value = value;
    }

    @Override
    public ColumnMetadata getColumn()
    {
        return null;
    }

    @Override
    public void accept(QueryVisitor visitor) throws ConversionException
    {
        visitor.visit(this);
    }

    @Override
    public int countLeaves()
    {
        return 1;
    }

    @Override
    public QueryColumn copy()
    {
        // The value is passed by reference, so a mutable value is shared between the copy and the
        // original.
        return new ConstantQuery(value);
    }

    public Object getValue()
    {
        return value;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }
}
