package com.welrovo.jdbc.mongodb.phoenix.sql.map;

import org.hsqldb.map.ValuePool;

/**
 * Shared values of the engine: the empty argument list, the SQL NULL of a number and the two
 * BOOLEAN values.
 */
public final class Values {

    /**
     * The same array as ArrayDefaults.emptyObjectArray.
     */
    public static final Object[] EMPTY_ARGS = ValuePool.emptyObjectArray;
    /** the NULL of a numeric diagnostics item that has no value */
    public static final Integer NULL_NUMBER = null;

    private Values() {
    }

    public static Boolean ofBoolean(boolean value) {
        return ValueHelper.ce(value);
    }
}
