package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

/**
 * An iterator over the elements of the engine's collections.
 */
public interface ObjectIterator extends org.hsqldb.lib.Iterator {
}
