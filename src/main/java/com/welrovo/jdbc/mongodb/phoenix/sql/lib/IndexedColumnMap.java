package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

/**
 * A map of columns by name that also keeps them in the order they were added, reachable by index: the engine's HashMappedList.
 */
public class IndexedColumnMap extends org.hsqldb.lib.HashMappedList {

    public IndexedColumnMap() {
    }

    /** the position of the column of this name, -1 if there is none */
    public int indexOf(String name) {
        // Positions follow the order of adding, the first column being 0.
        return getIndex(name);
    }
}
