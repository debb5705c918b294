package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

/**
 * Long string type: text handled as a string.
 */
public class BooleanConverter extends StringType {

    /** Shared singleton instance of this type. */
    public static final BooleanConverter INSTANCE = new BooleanConverter();
}
