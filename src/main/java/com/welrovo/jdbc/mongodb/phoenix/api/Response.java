package com.welrovo.jdbc.mongodb.phoenix.api;

import com.fasterxml.jackson.databind.JsonNode;

import org.apache.http.ProtocolVersion;

/**
 * The answer to a Requestor's request: status line and JSON body.
 */
public interface Response {

    ProtocolVersion getProtocolVersion();

    /**
     * The status code of the answer's status line, for example 200.
     */
    int getStatusCode();

    String getReasonPhrase();

    JsonNode getJsonBody();
}
