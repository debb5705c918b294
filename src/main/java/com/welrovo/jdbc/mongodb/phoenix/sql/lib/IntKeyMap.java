package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

/**
 * A map from int keys to objects: the engine's IntKeyHashMap.
 */
public class IntKeyMap extends org.hsqldb.lib.IntKeyHashMap {

    /**
     * Adds nothing to the engine map; only the name differs.
     */
    public IntKeyMap() {
    }
}
