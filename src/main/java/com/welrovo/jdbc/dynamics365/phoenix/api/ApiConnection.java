package com.welrovo.jdbc.dynamics365.phoenix.api;

/** What a session is opened for: the driver's factory, which names the driver. */
public interface ApiConnection {
    /**
     * This is the name the factory was created with, returned unchanged.
     */
    String getDriverName();
}
