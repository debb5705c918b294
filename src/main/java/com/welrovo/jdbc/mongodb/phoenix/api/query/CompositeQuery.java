/*
 * An AND node of AND_TYPE, built from two operands or left empty for copying. Its leaf count is
 * the largest operand count divided by the number of operands, it reports no column of its own,
 * and copy fills a fresh empty instance through copyInto.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.query;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;

public class CompositeQuery extends CompositeExpression
{
    static String footprint = "$Revision$";

    public CompositeQuery(QueryColumn op1, QueryColumn op2)
    {
        super(AND_TYPE);
        addOperand(op1);
        addOperand(op2);
    }

    /**
     * Called only from copy, which adds the operands afterwards through copyInto.
     */
    private CompositeQuery()
    {
        super(AND_TYPE);
    }

    @Override
    public void accept(QueryVisitor visitor)
            throws SqlException
    {
        visitor.visit(this);
    }

    @Override
    public int countLeaves()
    {
        // Starts at 0 and keeps the maximum, dividing by the operand count only when nonzero.
        // Example: operands reporting -4 and 20 give 20, then 10.
        int bigNum = 0;
        for (int i = 0; i < operands.size(); i++)
            bigNum = Math.max(bigNum, operands.get(i).countLeaves());
        if (bigNum != 0)
            bigNum /= operands.size();
        return bigNum;
    }

    @Override
    public ColumnMetadata getColumn()
    {
        // A conjunction has no single column, so callers get null here.
        return null;
    }

    @Override
    public QueryColumn copy()
    {
        CompositeQuery query = new CompositeQuery();
        copyInto(query);
        return query;
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        return copy();
    }
}
