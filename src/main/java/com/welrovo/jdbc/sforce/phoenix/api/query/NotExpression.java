/*
 * Wraps an operand in a negation of kind KIND_OTHER; accept hands the node itself to the visitor's
 * matching overload.
 */
package com.welrovo.jdbc.sforce.phoenix.api.query;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;

public class NotExpression extends WrapperExpr {
    public NotExpression(Expression operand) {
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
