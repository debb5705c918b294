package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

/**
 * Date type of PHP services: yyyy-MM-dd text.
 */
public class DateConverter2 extends DateHandler {

    /** Shared singleton instance of this type. */
    public static final DateConverter2 INSTANCE2 = new DateConverter2();
}
