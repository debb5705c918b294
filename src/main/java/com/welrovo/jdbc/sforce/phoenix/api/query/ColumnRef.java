/*
 * A leaf expression of KIND_COLUMN holding a column's metadata. getColumnMeta returns it, so
 * getTypeCode reports that column's SQL type.
 */
package com.welrovo.jdbc.sforce.phoenix.api.query;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ColumnMeta;

/** A column of the queried table. */
public class ColumnRef extends Expression {
    private final ColumnMeta column;

    public ColumnRef(ColumnMeta column) {
        this.column = column;
    }

    @Override
    public ColumnMeta getColumnMeta() {
        return column;
    }

    @Override
    public int getKind() {
        return KIND_COLUMN;
    }

    @Override
    public void accept(QueryExpressionVisitor visitor) throws SfException {
        // The visitor receives a new FieldExpression over the same column, not this node.
        visitor.visit(new FieldExpression(column));
    }
}
