/*
 * Wraps a child column with a RowValueReader so a query node can pull its list of candidate values
 * from an executor, either converted to a collator or as the reader holds them. Visitors reach it
 * through accept, and copies deep-copy the child but keep the same reader.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.query;

import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

public class ArrayFetch extends ChildQuery
{
    static String footprint = "$Revision$";
    private RowValueReader fetcher;

    public ArrayFetch(QueryColumn child, RowValueReader fetcher)
    {
        super(IN_TYPE, child);
        this.fetcher = fetcher;
    }

    @Override
    public int countLeaves()
    {
        // Returns a fixed weight of 20 rather than the child's leaf count that ChildQuery would
        // report.
        return 20;
    }

    public Object[] fetchRows(AbstractSqlExecutor executor, Collator type)
            throws SqlException
    {
        return fetcher.readRowArray(executor, type);
    }

    public Object[] fetchAll(AbstractSqlExecutor executor)
            throws SqlException
    {
        return fetcher.readScalarArray(executor);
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
        // The reader reference is passed as is, so the copy and the original read the same reader
        // and see any values later added to it.
        return new ArrayFetch(getChild().copy(), fetcher);
    }

    @Override
    public boolean canEvaluate(AbstractSqlExecutor executor)
    {
        // The result is true when the reader yields a null array or an array whose first element
        // is null; any other first element gives false.
        Object[] values = fetchAll(executor);

        if (values == null)
            return true;
        if (values[0] == null)
            return true;
        return false;
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        return copy();

    }
}
