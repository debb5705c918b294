package com.welrovo.jdbc.sforce.phoenix.api.query;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ColumnMeta;

/** A column used in a filter (its field name is written). */
public class FieldExpression extends ColumnRef {
    public FieldExpression(ColumnMeta column) {
        super(column);
    }

    /**
     * Visits this instance itself, where ColumnRef would hand the visitor a new copy.
     */
    @Override
    public void accept(QueryExpressionVisitor visitor) throws SfException {
        visitor.visit(this);
    }
}
