package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

/**
 * Date-time type whose text may be any of the formats the timestamp handler reads.
 */
public class FungibleDateConverter extends TimestampHandler {

    /** Shared singleton instance of this type. */
    public static final FungibleDateConverter INSTANCE = new FungibleDateConverter();
}
