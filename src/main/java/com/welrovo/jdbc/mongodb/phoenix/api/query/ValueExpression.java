/*
 * A single-child predicate node whose kind picks the comparison and whose RowValueReader supplies
 * the value compared against. fetchValue reads that value, converting it to the requested type
 * unless the kind is LIKE_TYPE or the reader's type is read-only; other readers return their row
 * value instead. EQUAL_TYPE weighs 100 leaves and every other kind 20. isRedundantWith treats two
 * nodes as duplicates when kind, reader, child kind and child column all match by identity.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.query;

import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.type.AggregateSpec;
import com.welrovo.jdbc.mongodb.phoenix.sql.ColumnSource;
import com.welrovo.jdbc.mongodb.phoenix.sql.FileReader;
import com.welrovo.jdbc.mongodb.phoenix.sql.OwnerSession;
import com.welrovo.jdbc.mongodb.phoenix.sql.ParameterSource;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

public class ValueExpression extends ChildQuery
{
    static String footprint = "$Revision$";
    RowValueReader source;

    public ValueExpression(int kind, QueryColumn child, RowValueReader source)
    {
        super(kind, child);
        this.source = source;
    }

    @Override
    public int countLeaves()
    {
        // Example: an EQUAL_TYPE node reports 100, while a LIKE_TYPE node falls through to 20.
        switch (kind) {
            case EQUAL_TYPE:
                return 100;
        }
        return 20;
    }

    public Object fetchValue(AbstractSqlExecutor executor, AggregateSpec type)
            throws SqlException
    {
        // The direct path is taken for a ColumnSource or a bound ParameterSource, both cast to
        // FileReader; an unbound parameter falls through to source.readRow. Conversion passes the
        // reader's own type as the source type.
        if (source instanceof ColumnSource || ((source instanceof ParameterSource) &&
                ((ParameterSource) source).isBound())) {
            FileReader reader = (FileReader) source;
            if (this.kind == LIKE_TYPE || reader.getType().isReadOnly())
                return reader.readValue(executor);
            else
                return ((Collator) type).
                        convert((OwnerSession) executor.getOwnerSession(),
                                reader.readValue(executor),
                                reader.getType());
        }

        return source.readRow(executor, type);
    }

    public RowValueReader getSource()
            throws SqlException
    {
        return source;
    }

    public boolean isIndexed(int operatorCode)
    {
        return source.supportsOperator(operatorCode);
    }

    @Override
    public void accept(QueryVisitor visitor)
            throws SqlException
    {
        visitor.visit(this);
    }

    @Override
    public QueryColumn copy()
    {
        // The child is deep-copied while the reader is shared between the copy and the original.
        return new ValueExpression(kind, getChild().copy(), source);
    }

    @Override
    boolean isRedundantWith(QueryColumn peer)
    {
        if (!(peer instanceof ValueExpression))
            return false;
        ValueExpression ve2 = (ValueExpression) peer;
        // Reader and column are compared with !=, so equal but distinct objects count as different
        // and the nodes are not redundant.
        if (ve2.kind != kind || ve2.getSource() != getSource() ||
                ve2.getChild().getKind() != getChild().getKind() ||
                ve2.getChild().getColumn() != getChild().getColumn()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean canEvaluate(AbstractSqlExecutor executor)
    {
        // The result is true when there is no reader or its scalar value is null.
        if (source == null)
            return true;
        if (source.readScalar(executor) == null)
            return true;
        return false;
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        return copy();
    }
}
