package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

/**
 * A map from long keys to int values: the engine's LongKeyIntValueHashMap; get(key, default) gives the default for a missing key.
 */
public class LongIntMap extends org.hsqldb.lib.LongKeyIntValueHashMap {

    /**
     * Adds nothing to the engine map; only the name differs.
     */
    public LongIntMap() {
    }
}
