package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

/**
 * A typed value for a nested field: its first argument the value, its second the name of the
 * sub type the adapter writes it as (operator 798).
 */
public class ArrayExpression extends Expression {

    static final int OPERATOR = 798;

    ArrayExpression(Expression value, Expression subType) {
        super(OPERATOR, value, subType);
    }

    /**
     * Returns the expression's own array, not a copy: changes a caller makes to it change the
     * expression.
     */
    public Expression[] getArguments() {
        return nodes;
    }

    @Override
    Object getValue(SessionContext state) {
        // Only the first argument gives the value; the sub type name plays no part in evaluation.
        return nodes[0].getValue(state);
    }

    @Override
    public Collator getDataType() {
        return nodes[0].getDataType();
    }
}
