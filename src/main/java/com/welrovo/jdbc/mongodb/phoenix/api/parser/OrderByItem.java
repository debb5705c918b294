/*
 * Declares an expression node in a tree. Each item reports an integer type code, its children and
 * arity, its parent and operand, and its value and result types. It can be simplified, bound to a
 * Collation, and evaluated against an AbstractSqlExecutor into either one value or an array of
 * values.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.parser;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.type.AggregateSpec;
import com.welrovo.jdbc.mongodb.phoenix.api.type.Collation;

public interface OrderByItem {

    /**
     * These are the type codes to compare with the result of getType.
     */
    static final int TYPE_NONE = 0;
    static final int TYPE_VALUE = 1;
    /**
     * TYPE_LITERAL is the same number as TYPE_VALUE, 1, so getType cannot tell a literal from a
     * value.
     */
    static final int TYPE_LITERAL = TYPE_VALUE;
    static final int TYPE_COLUMN = 2;
    static final int TYPE_FUNCTION = 3;

    @Override
    boolean equals(Object other);

    String toText();

    boolean matches(OrderByItem other);

    int getType();

    OrderByItem[] getChildren();

    int getArity();

    AggregateSpec getValueType();

    boolean isTrue();

    boolean isFalse();

    boolean isConstant();

    void simplify();

    OrderByItem getOperand();

    OrderByItem getParent();

    boolean isNullable();

    void setChild(OrderByItem parent);

    void bind(Collation context);

    boolean hasFlag(int flag);

    Object getValue(AbstractSqlExecutor owner) throws ConversionException;

    Object evaluate(AbstractSqlExecutor record, AggregateSpec type);

    Object[] evaluateAll(AbstractSqlExecutor session, AggregateSpec inferredParamType);

    AggregateSpec getResultType();

    Object[] getValues(AbstractSqlExecutor owner) throws ConversionException;
}
