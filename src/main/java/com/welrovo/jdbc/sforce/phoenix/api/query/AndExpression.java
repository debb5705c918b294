/*
 * Conjunction of the child expressions, reported as KIND_AND; accept hands the node itself to the
 * visitor's AND overload.
 */
package com.welrovo.jdbc.sforce.phoenix.api.query;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;

import java.util.List;

public class AndExpression extends CompositeExpr {
    public AndExpression(List<? extends Expression> children) {
        super(children);
    }

    @Override
    public int getKind() {
        return KIND_AND;
    }

    @Override
    public void accept(QueryExpressionVisitor visitor) throws SfException {
        visitor.visit(this);
    }
}
