/*
 * Holds one member name and writes a JSON value into an ObjectNode under it; ObjectNode.set
 * replaces any member with the same name.
 */
package com.welrovo.jdbc.googleanalytics4.pxrest.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/** A named member of a request body. */
public final class RequestParameter {
    private final String name;

    private RequestParameter(String name) {
        this.name = name;
    }

    public static RequestParameter named(String name) {
        return new RequestParameter(name);
    }

    public void writeTo(ObjectNode target, JsonNode value) {
        target.set(name, value);
    }
}
