/*
 * A single-child node of NOT_NULL_TYPE with a fixed leaf count of 50. TableNode.build ORs one over
 * the first target key's field into its condition when the source is not a full scan, and
 * BindingVisitor wraps its child in metadata.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.query;

import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;

public class OrderNode extends ChildQuery
{
    static String footprint = "$Revision$";

    public OrderNode(QueryColumn child)
    {
        super(NOT_NULL_TYPE, child);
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
        return new OrderNode(getChild().copy());
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        return copy();
    }
}
