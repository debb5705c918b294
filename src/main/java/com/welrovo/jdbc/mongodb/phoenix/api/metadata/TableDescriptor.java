package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

/**
 * Identifies a mapped table, for example to find the connection that serves it.
 */
public interface TableDescriptor {
}
