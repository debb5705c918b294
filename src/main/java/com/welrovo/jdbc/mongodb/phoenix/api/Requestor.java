package com.welrovo.jdbc.mongodb.phoenix.api;

import java.util.logging.Level;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Sends requests for a MetaCall and resolves the URIs it names against the service.
 */
public interface Requestor {

    /** Sends the request and returns the service's answer. */
    Response execute(HttpRequestBase request);

    /** Resolves a URI or path against the service's base address. */
    String resolveUri(String spec);

    void log(Level level, String message);

    /**
     * Lets a MetaCall skip building a message that this level would discard.
     */
    boolean isLoggable(Level level);
}
