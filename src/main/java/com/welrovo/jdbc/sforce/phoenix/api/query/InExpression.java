/*
 * The IN form of a column test that visitors receive; it passes itself to the IN overload.
 */
package com.welrovo.jdbc.sforce.phoenix.api.query;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;

/** column IN (values). */
public class InExpression extends ColumnExpr {
    public InExpression(ColumnRef column, Object[] values) {
        super(column, values);
    }

    @Override
    public Expression getOperand() {
        Expression o = super.getOperand();
        // A plain ColumnRef operand is wrapped in a new FieldExpression over the same column on
        // each call, so callers always get the field form; an existing FieldExpression is returned
        // as is.
        return o instanceof FieldExpression ? o : new FieldExpression(o.getColumnMeta());
    }

    @Override
    public void accept(QueryExpressionVisitor visitor) throws SfException {
        visitor.visit(this);
    }
}
