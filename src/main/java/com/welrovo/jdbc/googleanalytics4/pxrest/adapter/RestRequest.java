/*
 * Collects one HTTP call, with its method, address and optional JSON body, and turns it into an
 * Apache HttpClient request. The URIBuilder is kept until toHttpRequest builds it, so every
 * parameter added by then is in the address, and each call builds a new request.
 */
package com.welrovo.jdbc.googleanalytics4.pxrest.adapter;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

import com.fasterxml.jackson.databind.JsonNode;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.HttpMethod;

/** A request to the service: method, address with its query parameters, and JSON body. */
public class RestRequest {
    private final HttpMethod method;
    private final URIBuilder uri;
    private JsonNode entity;

    /**
     * A malformed url throws URISyntaxException here rather than when the request is built.
     */
    public RestRequest(HttpMethod method, String url) throws URISyntaxException {
        this.method = method;
        this.uri = new URIBuilder(url);
    }

    public HttpMethod getMethod() {
        return method;
    }

    /**
     * Appends the parameter, so a name added twice appears twice in the address.
     */
    public void addQueryParameter(String name, String value) {
        uri.addParameter(name, value);
    }

    public JsonNode getEntity() {
        return entity;
    }

    public void setEntity(JsonNode entity) {
        this.entity = entity;
    }

    public HttpRequestBase toHttpRequest() {
        URI target;
        try {
            target = uri.build();
        } catch (URISyntaxException e) {
            // Build failures surface unchecked, with the syntax error as the cause.
            throw new IllegalArgumentException(e);
        }
        HttpRequestBase request;
        switch (method) {
            case POST: request = new HttpPost(target); break;
            case PUT: request = new HttpPut(target); break;
            case PATCH: request = new HttpPatch(target); break;
            case DELETE: request = new HttpDelete(target); break;
            // Methods not listed, GET among them, become a GET.
            default: request = new HttpGet(target); break;
        }
        // Only POST, PUT and PATCH carry the JSON body; a body set on a GET or DELETE is dropped.
        if (entity != null && request instanceof HttpEntityEnclosingRequestBase)
            ((HttpEntityEnclosingRequestBase) request).setEntity(new StringEntity(entity.toString(), ContentType.APPLICATION_JSON));
        return request;
    }
}
