/*
 * Wraps an operand in an IS NULL test of kind KIND_OTHER; accept hands the node itself to the
 * visitor's matching overload.
 */
package com.welrovo.jdbc.sforce.phoenix.api.query;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;

public class IsNullExpression extends WrapperExpr {
    public IsNullExpression(Expression operand) {
        super(operand);
    }

    @Override
    public int getKind() {
        return KIND_OTHER;
    }

    @Override
    public void accept(QueryExpressionVisitor visitor) throws SfException {
        visitor.visit(this);
    }
}
