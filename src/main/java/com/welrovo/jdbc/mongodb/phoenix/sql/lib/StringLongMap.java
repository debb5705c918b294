package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

/**
 * A map from objects (statement texts) to long values: the engine's LongValueHashMap; get(key, default) gives the default for a missing key.
 */
public class StringLongMap extends org.hsqldb.lib.LongValueHashMap {

    /**
     * Adds nothing to the engine map; only the name differs.
     */
    public StringLongMap() {
    }
}
