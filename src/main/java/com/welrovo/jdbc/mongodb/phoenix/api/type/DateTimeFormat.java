package com.welrovo.jdbc.mongodb.phoenix.api.type;

/**
 * Date-time format used for conversion to date-time, times and timestamps
 *
 *
 */
public enum DateTimeFormat {
    /**
     * ISO format
     */
    ISO,
    /**
     * Java epoch
     */
    EPOCH,
    /**
     * OData 2
     */
    ODATA2,
    /**
     * OData 4
     */
    ODATA4
}
