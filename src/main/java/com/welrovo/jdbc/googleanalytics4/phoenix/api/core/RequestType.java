package com.welrovo.jdbc.googleanalytics4.phoenix.api.core;

/** What a request is for. */
public enum RequestType {
    /**
     * One of these marks each request by what it is for.
     */
    API, SELECT, AUTH
}
