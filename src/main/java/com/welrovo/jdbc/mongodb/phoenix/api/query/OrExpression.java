/*
 * An OR node over its operands, flattened through addOperand. It has no single column of its own,
 * so getColumn returns null, and its leaf count is the sum of its operands' counts.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.query;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;

public class OrExpression extends CompositeExpression {

    static String footprint = "$Revision$";

    public OrExpression(QueryColumn query, QueryColumn query2) {
        super(OR_TYPE);
        addOperand(query);
        addOperand(query2);
    }

    /**
     * Used only by copy, which fills the empty node through copyInto.
     */
    private OrExpression() {
        super(OR_TYPE);
    }

    @Override
    public void accept(QueryVisitor visitor) throws SqlException {
        visitor.visit(this);
    }

    /**
     * Recurses into each operand, so OR(a, b, X), where a and b are single leaves and X counts 2,
     * gives 1 + 1 + 2 = 4.
     */
    @Override
    public int countLeaves() {
        int count = 0;
        int i = 0;
        while (i < this.operands.size()) {
            count += this.operands.get(i).countLeaves();
            i++;
        }
        return count;
    }

    @Override
    public ColumnMetadata getColumn() {
        return null;
    }

    @Override
    public QueryColumn copy() {
        OrExpression result = new OrExpression();
        copyInto(result);
        return result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
