package com.welrovo.jdbc.sforce.phoenix.api.core;

/** The kind of REST call, used for logging, call counting and error reporting. */
public enum RestMethod {
    /**
     * One constant per kind of call, from login through goodbye.
     */
    LOGIN, API, SELECT, INSERT, UPDATE, DELETE, GOODBYE
}
