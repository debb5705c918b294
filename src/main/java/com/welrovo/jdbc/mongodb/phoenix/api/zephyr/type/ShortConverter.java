package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

/**
 * Long character type: text handled as a string.
 */
public class ShortConverter extends StringType {

    /** Shared singleton instance of this type. */
    public static final ShortConverter INSTANCE = new ShortConverter();
}
