package com.welrovo.jdbc.mongodb.phoenix.api;

import com.welrovo.jdbc.mongodb.phoenix.api.core.ErrorDetail;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ObjectPool;

import org.apache.http.client.methods.CloseableHttpResponse;

/**
 * Receives the response of a REST call the session made for it: a cached response, or the live
 * one once the call succeeded. It reports its query's cache use for the REST event record.
 */
public interface ResponseHandler {

    /** Cache use of the query behind the call. */
    interface CacheStats {
        /**
         * Hits and misses go into the call's REST event record; an identity query's use is not
         * counted.
         */
        int getCacheHits();

        int getCacheMisses();
    }

    /** The query behind the call, as far as caching is concerned. */
    interface QueryInfo {
        /** How the cache was reloaded for the query, or -1. */
        int getCacheReload();

        /** True for a query that only reads keys, whose cache use is not counted. */
        boolean isIdentityQuery();
    }

    /**
     * Supplies the cache reload value recorded on the call's REST event.
     */
    QueryInfo getQueryInfo();

    /**
     * Supplies the hits and misses recorded on the call's REST event.
     */
    CacheStats getCacheStats();

    /** Takes a response served from the HTTP cache. */
    void handleResult(ErrorDetail cachedResponse);

    /** Reads the live response; returns the number of rows it held. */
    int processResponse(AbstractPhoenixSession session, CloseableHttpResponse response);

    /** The REST event recorded for the call, when events are recorded. */
    void setRestEvent(ObjectPool event);
}
