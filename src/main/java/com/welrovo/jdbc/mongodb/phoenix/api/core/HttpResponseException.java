/*
 * Reports a rejected HTTP response as an IOException carrying the request method, URI and status
 * line. The message joins them, for example "GET /items 404 Not Found".
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpRequestBase;

import java.io.IOException;
import java.net.URI;

/**
 * <dl>
 * <dd>Description: 报文响应异常处理
 */
public class HttpResponseException extends IOException {
    private final String method;
    private final URI uri;
    private final StatusLine statusLine;

    public HttpResponseException(HttpRequestBase request, StatusLine statusLine) {
        super(request.getMethod() + " " + request.getURI() + " " + statusLine.getStatusCode()
                + " " + statusLine.getReasonPhrase());
        // Method and URI are captured at construction, so later changes to the request object
        // don't alter what the getters return.
        this.method = request.getMethod();
        this.uri = request.getURI();
        this.statusLine = statusLine;
    }

    public String getMethod() {
        return method;
    }

    public URI getUri() {
        return uri;
    }

    public StatusLine getStatusLine() {
        return statusLine;
    }

}
