package com.welrovo.jdbc.mongodb.phoenix.sql.types;

import org.hsqldb.types.Type;
import org.hsqldb.types.Types;

/**
 * What the engine allows on values of a type.
 */
public final class SqlTypeInfo {

    private SqlTypeInfo() {
    }

    /**
     * Whether values of a type (java.sql.Types or engine code) may stand in a WHERE clause
     * comparison; large objects and objects may not.
     */
    public static boolean isSearchable(int type) {
        // A java.sql.Types code is mapped to the engine code first, so either kind of code may be
        // passed.
        return Types.isSearchable(Type.getHSQLDBTypeCode(type));
    }
}
