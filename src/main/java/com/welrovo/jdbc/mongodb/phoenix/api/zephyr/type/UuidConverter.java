package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

/**
 * GUID type: the textual form of the identifier, handled as a string.
 */
public class UuidConverter extends StringType {

    /** Shared singleton instance of this type. */
    public static final UuidConverter INSTANCE = new UuidConverter();
}
