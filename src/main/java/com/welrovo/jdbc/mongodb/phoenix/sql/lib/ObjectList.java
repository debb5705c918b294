package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

/**
 * A list of objects: the engine's HsqlArrayList.
 */
public class ObjectList extends org.hsqldb.lib.HsqlArrayList {

    public ObjectList() {
    }

    /**
     * @param initialCapacity the room made at first
     * @param minimize        whether the room shrinks again when elements are removed
     */
    public ObjectList(int initialCapacity, boolean minimize) {
        super(initialCapacity, minimize);
    }
}
