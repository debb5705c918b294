package com.welrovo.jdbc.mongodb.phoenix.sql.types;

import org.hsqldb.types.Type;

/**
 * The BOOLEAN type of a native type.
 */
public class BooleanTypeInfo extends Collator {

    /**
     * The engine type is always BOOLEAN, and only the native type id varies.
     */
    public BooleanTypeInfo(int nativeTypeId) {
        super(Type.SQL_BOOLEAN, nativeTypeId);
    }
}
