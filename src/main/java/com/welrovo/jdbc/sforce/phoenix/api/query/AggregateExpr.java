/*
 * Wraps an operand in an aggregate with a function code, a DISTINCT flag and an alias. It reports
 * KIND_OTHER and does not override accept, so visiting follows WrapperExpr.
 */
package com.welrovo.jdbc.sforce.phoenix.api.query;

/** An aggregate (function code 71 COUNT .. 75 AVG) over an operand, with its alias. */
public class AggregateExpr extends WrapperExpr {
    private final int function;
    private final boolean distinct;
    private final String alias;

    public AggregateExpr(int function, boolean distinct, Expression operand, String alias) {
        super(operand);
        this.function = function;
        this.distinct = distinct;
        this.alias = alias;
    }

    public int getFunction() {
        return function;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public int getKind() {
        return KIND_OTHER;
    }
}
