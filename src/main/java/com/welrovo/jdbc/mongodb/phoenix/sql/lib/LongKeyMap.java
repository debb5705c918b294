package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

/**
 * A map from long keys to objects: the engine's LongKeyHashMap.
 */
public class LongKeyMap extends org.hsqldb.lib.LongKeyHashMap {

    /**
     * Adds nothing to the engine map; only the name differs.
     */
    public LongKeyMap() {
    }
}
