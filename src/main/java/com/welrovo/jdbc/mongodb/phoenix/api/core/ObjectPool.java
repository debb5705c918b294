/*
 * Holds one REST call's record for the RecordRESTEvents option. The constructor captures the
 * request's method and URI, the timings and the cache counts once, as final fields. It also takes
 * the status from the response's status line, or 0 when there is no response or status line. Size,
 * row count, body and any IOException are filled in afterwards through setters, and setStatus can
 * replace the initial status. The body is never kept for an event built with skipResponse set.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * One REST call as recorded for the RecordRESTEvents option: the request, timing, cache use,
 * and what came back (status, size, row count, and the body when it is recorded).
 */
public class ObjectPool {

    private final String sessionName;
    private final String method;
    private final String uri;
    private final int elapsed;
    private final long start;
    private final long end;
    private final int cacheHits;
    private final int cacheMisses;
    private final int cacheReload;
    private final boolean skipResponse;
    private int status;
    private long size;
    /**
     * -1 means no row count has been set yet; it stays so until setRowCount is called.
     */
    private int rowCount = -1;
    private String entity;
    private IOException exception;

    public ObjectPool(String sessionName, HttpRequestBase request, HttpResponse response, int elapsed, long start,
            long end, int cacheHits, int cacheMisses, int cacheReload, boolean skipResponse) {
        this.sessionName = sessionName;
        this.method = request.getMethod();
        this.uri = request.getURI().toString();
        this.elapsed = elapsed;
        this.start = start;
        this.end = end;
        this.cacheHits = cacheHits;
        this.cacheMisses = cacheMisses;
        this.cacheReload = cacheReload;
        this.skipResponse = skipResponse;
        // The status is read once here; a later setStatus overwrites it, for example when the real
        // status is only known after the call.
        this.status = response == null || response.getStatusLine() == null ? 0 : response.getStatusLine().getStatusCode();
    }

    /** The name matched by the RecordEntity option: the last path segment of the URI. */
    public String getEntityName() {
        String path = uri;
        int q = path.indexOf('?');
        if (q >= 0)
            path = path.substring(0, q);
        while (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        // With no '/' at all, lastIndexOf returns -1 and the whole path is returned; a path of
        // only slashes yields "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public void setException(IOException exception) {
        this.exception = exception;
    }

    public IOException getException() {
        return exception;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    /** Keeps the response body, unless the event was made to skip it. */
    public void setEntity(String entity) {
        // skipResponse is final, so the entity of a skipping event stays null.
        if (!skipResponse)
            this.entity = entity;
    }

    public String getEntity() {
        return entity;
    }

    public String getSessionName() {
        return sessionName;
    }

    public String getMethod() {
        return method;
    }

    public String getUri() {
        return uri;
    }

    public int getElapsed() {
        return elapsed;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public int getCacheHits() {
        return cacheHits;
    }

    public int getCacheMisses() {
        return cacheMisses;
    }

    public int getCacheReload() {
        return cacheReload;
    }

    @Override
    public String toString() {
        return method + ' ' + uri + " -> " + status + " (" + elapsed + " ms)";
    }
}
