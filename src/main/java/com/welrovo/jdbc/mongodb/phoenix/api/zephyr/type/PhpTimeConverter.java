package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

/**
 * Time type of PHP services: HH:mm:ss text.
 */
public class PhpTimeConverter extends TimeConverter {

    /** Shared singleton instance of this type. */
    public static final PhpTimeConverter INSTANCE = new PhpTimeConverter();
}
