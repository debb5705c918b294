package com.welrovo.jdbc.sforce.phoenix.api.query;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;

/** A part of a filter the service cannot evaluate (the SQL engine applies it). */
public class UnsupportedExpression extends Expression {
    /**
     * Has no column, so getTypeCode gives VARCHAR. The visitor gets the node itself.
     */
    @Override
    public int getKind() {
        return KIND_OTHER;
    }

    @Override
    public void accept(QueryExpressionVisitor visitor) throws SfException {
        visitor.visit(this);
    }
}
