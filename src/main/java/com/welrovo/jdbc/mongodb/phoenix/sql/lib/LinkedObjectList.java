package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

/**
 * A list with cheap removal at its ends: the engine's HsqlDeque.
 */
public class LinkedObjectList extends org.hsqldb.lib.HsqlDeque {

    /**
     * Adds nothing to the engine deque; only the name differs.
     */
    public LinkedObjectList() {
    }
}
