package com.welrovo.jdbc.googleanalytics4.phoenix.api.core;

/** How a response body is read. */
public enum ResponseFormat {
    /**
     * The only ways a response body can be read.
     */
    AUTO, JSON, STREAM_JSON
}
