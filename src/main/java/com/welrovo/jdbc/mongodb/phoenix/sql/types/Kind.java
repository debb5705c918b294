package com.welrovo.jdbc.mongodb.phoenix.sql.types;

/**
 * How a collation was made: the default one of its locale, or derived from another.
 */
public enum Kind {
    /**
     * The locale's own collation, or one derived from another.
     */
    DEFAULT,
    DERIVED
}
