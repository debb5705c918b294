/*
 * Pairs an HTTP method with a path for a table's requests; both are fixed at construction and not
 * checked.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api.zephyr;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.HttpMethod;

/** A path of a table's requests, with its method. */
public class RestPath {
    private final HttpMethod method;
    private final String path;

    public RestPath(HttpMethod method, String path) {
        this.method = method;
        this.path = path;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }
}
