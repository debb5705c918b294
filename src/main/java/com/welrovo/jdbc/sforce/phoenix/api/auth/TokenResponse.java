/*
 * Holds one token endpoint answer: the access and refresh tokens as char arrays, the raw response
 * body and its parsed JSON tree, all set once.
 */
package com.welrovo.jdbc.sforce.phoenix.api.auth;

import com.fasterxml.jackson.databind.JsonNode;

/** The answer of a token endpoint. */
public class TokenResponse {
    public final char[] accessToken;
    public final char[] refreshToken;
    public final String responseBody;
    public final JsonNode json;

    /**
     * Stores the given arrays themselves rather than copies, so clearing them elsewhere also
     * clears the tokens held here.
     */
    public TokenResponse(char[] accessToken, char[] refreshToken, String responseBody, JsonNode json) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.responseBody = responseBody;
        this.json = json;
    }
}
