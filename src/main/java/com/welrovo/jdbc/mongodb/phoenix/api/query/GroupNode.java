/*
 * A single-child node of IS_NULL_TYPE whose leaf count is fixed at 50 whatever its child holds.
 * BindingVisitor wraps its child in metadata, and copy deep-copies that child.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.query;

import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;

public class GroupNode extends ChildQuery
{
    static String footprint = "$Revision$";

    public GroupNode(QueryColumn child)
    {
        super(IS_NULL_TYPE, child);
    }

    @Override
    public int countLeaves()
    {
        return 50;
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
        return new GroupNode(getChild().copy());
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        return copy();
    }
}
