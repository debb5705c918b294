package com.welrovo.jdbc.googleanalytics4.phoenix.api;

/** What a session was made by: the driver's factory. */
public interface SessionContext {
    /**
     * The name of the factory that made the session.
     */
    String getName();
}
