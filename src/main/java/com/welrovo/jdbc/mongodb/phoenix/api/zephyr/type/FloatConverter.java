package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

/**
 * JSON type: the JSON text is kept and passed on as a string.
 */
public class FloatConverter extends StringType {

    /** Shared singleton instance of this type. */
    public static final FloatConverter INSTANCE = new FloatConverter();
}
