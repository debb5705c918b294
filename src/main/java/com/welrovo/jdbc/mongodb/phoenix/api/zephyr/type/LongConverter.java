package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

/**
 * Long binary type: base 64 encoded binary.
 */
public class LongConverter extends BinaryType {

    /** Shared singleton instance of this type. */
    public static final LongConverter INSTANCE = new LongConverter();
}
