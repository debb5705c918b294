package com.welrovo.jdbc.sforce.phoenix.api;

/** The driver-wide services a connection is created by (the part's factory). */
public interface ServerContext {
    /**
     * The factory of the part that creates the connection.
     */
    BaseFactory getProvider();
}
