/*
 * A single-child node of kind 20 that only forwards itself to visitors; BindingVisitor passes
 * straight through it to its child without wrapping. Its column comes from the child, and copy
 * deep-copies that child.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.query;

import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;

public class FilterNode extends ChildQuery
{
    static String footprint = "$Revision$";

    public FilterNode(QueryColumn child)
    {
        super(20, child);
    }

    @Override
    public boolean isCompound()
    {
        return false;
    }

    @Override
    public void accept(QueryVisitor visitor)
            throws SqlException
    {
        visitor.visit(this);
    }

    @Override
    public QueryColumn copy()
    {
        return new FilterNode(getChild().copy());
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        return copy();
    }
}
