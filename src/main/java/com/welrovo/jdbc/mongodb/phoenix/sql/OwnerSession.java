package com.welrovo.jdbc.mongodb.phoenix.sql;

/**
 * The engine session a value conversion runs for (its time zone and settings).
 */
public interface OwnerSession {

    /**
     * The id of the session a conversion runs for.
     */
    long getSessionId();
}
