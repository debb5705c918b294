package com.welrovo.jdbc.mongodb.phoenix.sql.types;

import org.hsqldb.types.Type;

/**
 * The type of a NULL without a declared type.
 */
public class NullTypeInfo extends Collator {

    /**
     * Only create() builds one; each call gives a new instance.
     */
    private NullTypeInfo() {
        super(Type.SQL_ALL_TYPES);
    }

    public static NullTypeInfo create() {
        return new NullTypeInfo();
    }
}
