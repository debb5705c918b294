package com.welrovo.jdbc.sforce.phoenix.api.query;

import com.welrovo.jdbc.sforce.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ColumnMeta;
import com.welrovo.jdbc.sforce.phoenix.api.type.SqlType;

import java.sql.Types;

/**
 * A node of a query's filter (or an aggregate), as pushed to the service. The kind tells the
 * shape: a conjunction (AND), a wrapper, a test of a column against values.
 */
public abstract class Expression implements com.welrovo.jdbc.sforce.phoenix.api.type.Expression {
    /**
     * Kinds are 20 and 28 to 33. Many node classes share KIND_OTHER, so tell them apart by the
     * visit overload, not by kind.
     */
    public static final int KIND_WRAPPER = 20;
    public static final int KIND_AND = 28;
    public static final int KIND_OR = 29;
    public static final int KIND_COLUMN_VALUES = 30;
    public static final int KIND_COMPARISON = 31;
    public static final int KIND_COLUMN = 32;
    public static final int KIND_OTHER = 33;

    public abstract int getKind();

    public abstract void accept(QueryExpressionVisitor visitor) throws SfException;

    /** The column this expression is about, or null. */
    public ColumnMeta getColumnMeta() {
        return null;
    }

    /** The column a test refers to (for the visitor's field name). */
    public ColumnMeta getFieldReference() {
        return getColumnMeta();
    }

    /**
     * Without a column the result is typed VARCHAR.
     */
    @Override
    public int getTypeCode() {
        ColumnMeta c = getColumnMeta();
        return c == null ? Types.VARCHAR : c.getSqlType();
    }

    /** A value of the query converted to the column's SQL type. */
    protected static Object convert(Object value, SqlType type) {
        return SqlValues.convert(value, type);
    }
}
