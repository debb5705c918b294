package com.welrovo.jdbc.googleanalytics4.phoenix.api.core;

/** The HTTP method of a request. */
public enum HttpMethod {
    /**
     * The only methods a request can be sent with.
     */
    GET, POST, PUT, PATCH, DELETE
}
