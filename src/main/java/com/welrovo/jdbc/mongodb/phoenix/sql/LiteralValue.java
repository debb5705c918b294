/*
 * Holds one constant and the type given at construction. Evaluation ignores the session context
 * and returns the same object on every call.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
import org.hsqldb.OpTypes;

/**
 * A constant value of a statement.
 */
public class LiteralValue extends Expression {

    final Object value;

    public LiteralValue(Object value, Collator type) {
        super(OpTypes.VALUE);
        // An empty child array, not null, lets tree walks such as the compiler's setColumnTypes
        // loop over nodes without a check.
        this.nodes = emptyArray;
        this.value = value;
        // The type may be null, as it is for the NULL literal the compiler builds.
        this.dataType = type;
    }

    @Override
    Object getValue(SessionContext state) {
        return value;
    }

    @Override
    public Collator getDataType() {
        return dataType;
    }
}
