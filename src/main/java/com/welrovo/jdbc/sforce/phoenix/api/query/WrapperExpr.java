/*
 * Wraps one expression so that it stands for that operand in parentheses. The kind reports the
 * wrapper, while column metadata and visitor calls go straight to the operand, so a visitor never
 * sees the wrapper itself.
 */
package com.welrovo.jdbc.sforce.phoenix.api.query;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ColumnMeta;

/** An expression around one operand; as such (kind 20) it stands for its operand, in parentheses. */
public class WrapperExpr extends Expression {
    protected final Expression operand;

    public WrapperExpr(Expression operand) {
        this.operand = operand;
    }

    public Expression getOperand() {
        return operand;
    }

    @Override
    public int getKind() {
        return KIND_WRAPPER;
    }

    @Override
    public ColumnMeta getColumnMeta() {
        // A null operand gives no column metadata instead of failing.
        return operand == null ? null : operand.getColumnMeta();
    }

    @Override
    public void accept(QueryExpressionVisitor visitor) throws SfException {
        operand.accept(visitor);
    }
}
