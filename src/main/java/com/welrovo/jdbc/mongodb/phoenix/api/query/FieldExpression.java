/*
 * A leaf expression that refers to one column's metadata; it counts as a single leaf, sends the
 * visitor to its field case, and shares the same ColumnMetadata object with its copies.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.query;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;

public class FieldExpression extends LeafQuery {

    static String footprint = "$Revision$";
    private final ColumnMetadata column;

    public FieldExpression(ColumnMetadata column) {
        super(FIELD_TYPE);
        this.column = column;
    }

    @Override
    public ColumnMetadata getColumn() {
        return this.column;
    }

    @Override
    public void accept(QueryVisitor visitor) throws SqlException {
        visitor.visit(this);
    }

    @Override
    public int countLeaves() {
        return 1;
    }

    @Override
    public QueryColumn copy() {
        // The copy refers to the same column object; the metadata itself is not duplicated.
        return new FieldExpression(this.column);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
