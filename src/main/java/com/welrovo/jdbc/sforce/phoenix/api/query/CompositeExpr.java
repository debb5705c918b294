/*
 * Keeps its own copy of the child list, so later changes to the caller's list do not reach it;
 * children are read by index.
 */
package com.welrovo.jdbc.sforce.phoenix.api.query;

import java.util.ArrayList;
import java.util.List;

/** An expression of several children. */
public abstract class CompositeExpr extends Expression {
    private final List<Expression> children = new ArrayList<>();

    protected CompositeExpr(List<? extends Expression> children) {
        // A null list throws NullPointerException here.
        this.children.addAll(children);
    }

    public int getChildCount() {
        return children.size();
    }

    public Expression getChild(int i) {
        return children.get(i);
    }
}
