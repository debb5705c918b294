package com.welrovo.jdbc.sforce.phoenix.api;

/** Hands out the logged-in web service session of a connection. */
public interface RequestPool {
    /**
     * Returns the session of the context; release ends it.
     */
    WebServiceSessionBase acquire(ConnectionContext context) throws SfException;

    void release(ConnectionContext context) throws SfException;
}
