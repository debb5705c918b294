/*
 * Compares an operand with one value, using an int operator code from 21 to 27. The value is
 * converted to the requested SQL type only when it is read, except for LIKE.
 */
package com.welrovo.jdbc.sforce.phoenix.api.query;

import com.welrovo.jdbc.sforce.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.type.SqlType;

/** column op value; op is one of the operator codes below. */
public class ComparisonExpression extends WrapperExpr {
    /**
     * Codes 21 to 27 share the number space of the Expression kinds (20 and 28 to 33) without
     * overlapping them.
     */
    public static final int EQUAL = 21;
    public static final int GREATER_EQUAL = 22;
    public static final int GREATER = 23;
    public static final int SMALLER = 24;
    public static final int SMALLER_EQUAL = 25;
    public static final int NOT_EQUAL = 26;
    public static final int LIKE = 27;

    private final int operator;
    private final Object value;

    public ComparisonExpression(Expression operand, int operator, Object value) {
        super(operand);
        this.operator = operator;
        this.value = value;
    }

    public int getOperator() {
        return operator;
    }

    public Object getValue(ConnectionContext session, SqlType type) {
        // LIKE patterns stay as given, since converting to a numeric type would try to parse the
        // pattern text as a number. Other operators go through convert, which returns null
        // unchanged.
        return operator == LIKE ? value : convert(value, type);
    }

    @Override
    public int getKind() {
        return KIND_COMPARISON;
    }

    @Override
    public void accept(QueryExpressionVisitor visitor) throws SfException {
        visitor.visit(this);
    }
}
