package com.welrovo.jdbc.mongodb.phoenix.sql.map;

import org.hsqldb.map.ValuePool;

/**
 * Empty arrays the engine shares instead of making new ones.
 */
public final class ArrayDefaults {

    /**
     * Shared by every caller; it has length 0, so it holds nothing to change.
     */
    public static final Object[] emptyObjectArray = ValuePool.emptyObjectArray;

    private ArrayDefaults() {
    }
}
