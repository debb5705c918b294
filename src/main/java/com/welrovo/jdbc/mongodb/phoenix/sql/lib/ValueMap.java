package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

/**
 * A map from objects to objects: the engine's HashMap.
 */
public class ValueMap extends org.hsqldb.lib.HashMap {

    /**
     * Adds nothing to the engine map; only the name differs.
     */
    public ValueMap() {
    }
}
