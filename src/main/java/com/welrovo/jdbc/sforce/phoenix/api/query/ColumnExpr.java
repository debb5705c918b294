/*
 * Tests one column against an array of values. getValues converts each value to a requested SQL
 * type through Expression.convert, and accept presents the node to a visitor as an InExpression.
 */
package com.welrovo.jdbc.sforce.phoenix.api.query;

import com.welrovo.jdbc.sforce.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.type.SqlType;

/** A column tested against a list of values (column = value, column IN (values)); kind 30. */
public class ColumnExpr extends WrapperExpr {
    private final Object[] values;

    public ColumnExpr(ColumnRef column, Object[] values) {
        super(column);
        this.values = values;
    }

    /** The values, converted to type. */
    public Object[] getValues(ConnectionContext session, SqlType type) {
        // Builds a new array on each call, so the stored values are never replaced; null entries
        // stay null because convert passes null through.
        Object[] out = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = convert(values[i], type);
        }
        return out;
    }

    @Override
    public int getKind() {
        return KIND_COLUMN_VALUES;
    }

    @Override
    public void accept(QueryExpressionVisitor visitor) throws SfException {
        // The cast relies on the constructor taking a ColumnRef, and the visitor always receives
        // the IN form, even for a single value.
        visitor.visit(new InExpression((ColumnRef) operand, values));
    }
}
