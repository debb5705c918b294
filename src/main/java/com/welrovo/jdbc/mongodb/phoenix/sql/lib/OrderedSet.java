package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

/**
 * A set that keeps the order its elements were added in: the engine's OrderedHashSet.
 */
public class OrderedSet extends org.hsqldb.lib.OrderedHashSet {

    public OrderedSet() {
    }
}
