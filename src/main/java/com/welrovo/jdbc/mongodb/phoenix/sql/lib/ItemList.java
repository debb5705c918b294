package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

/**
 * A list of objects: the engine's HsqlArrayList.
 */
public class ItemList extends org.hsqldb.lib.HsqlArrayList {

    /**
     * Adds nothing to the engine list; only the name differs.
     */
    public ItemList() {
    }
}
