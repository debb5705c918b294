package com.welrovo.jdbc.sforce.phoenix.sql.types;

import com.welrovo.jdbc.sforce.phoenix.api.type.Expression;

/** An aggregate of the SQL layer as a reader sees it: its result type and arguments. */
public class AggregateExpression implements Expression {
    private final int typeCode;
    public final Object firstArg;
    public final Object secondArg;

    /**
     * All three values are fixed once built. The arguments are public, of any type, and passed
     * through unchanged.
     */
    public AggregateExpression(int typeCode, Object firstArg, Object secondArg) {
        this.typeCode = typeCode;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public int getTypeCode() {
        return typeCode;
    }
}
