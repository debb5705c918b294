package com.welrovo.jdbc.mongodb.phoenix.sql.types;

import org.hsqldb.types.Type;
import org.hsqldb.types.Types;

/**
 * The engine's rules about the parameters a type is declared with.
 */
public final class TypeRules {

    private TypeRules() {
    }

    /**
     * Whether a type (java.sql.Types or engine code) takes a scale when declared, so that its
     * minimum and maximum scale are reported rather than null.
     */
    public static boolean scaleShouldBeNonNull(int type) {
        // E.g. DECIMAL takes a scale and INTEGER does not. java.sql.Types codes are mapped to
        // engine codes first.
        return Types.acceptsScaleCreateParam(Type.getHSQLDBTypeCode(type));
    }
}
