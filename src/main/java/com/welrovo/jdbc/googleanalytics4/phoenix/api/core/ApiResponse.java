package com.welrovo.jdbc.googleanalytics4.phoenix.api.core;

import java.io.IOException;

import com.fasterxml.jackson.databind.JsonNode;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.Errors;

/**
 * A response of the service: status and body. Reading the body of an error response throws the
 * service's error.
 */
public class ApiResponse {
    private final int statusCode;
    private final byte[] body;
    private final String requestName;

    public ApiResponse(int statusCode, byte[] body, String requestName) {
        this.statusCode = statusCode;
        // A null body is stored as an empty array, so later reads never meet null.
        this.body = body == null ? new byte[0] : body;
        this.requestName = requestName;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        // Only 2xx counts as success; a 1xx or 3xx status also makes check throw.
        return statusCode >= 200 && statusCode < 300;
    }

    /** Throws the service's error where the status is not a success. */
    public ApiResponse check() {
        if (!isSuccess()) {
            // The raw body text is the message unless the body is JSON with an error field.
            String message = new String(body, CoreUtils.CHARSET);
            try {
                // The error may be an object, as in {"error": {"message": "x"}}, which gives x.
                // Any other value is used as text.
                JsonNode error = CoreUtils.OBJECT_MAPPER.readTree(body).get("error");
                if (error != null)
                    message = error.isObject() && error.has("message") ? error.get("message").asText() : error.asText();
            } catch (IOException | RuntimeException ignored) {
                // the body is not JSON: its text is the message
            }
            // The details are the request name, the status as "HTTP 404", and the message.
            throw Errors.create(Errors.SERVICE_ERROR, new Object[]{requestName, "HTTP " + statusCode, message});
        }
        return this;
    }

    public JsonNode getJson() {
        check();
        try {
            // An empty success body gives null, not an error.
            return body.length == 0 ? null : CoreUtils.OBJECT_MAPPER.readTree(body);
        } catch (IOException e) {
            throw Errors.wrap(e);
        }
    }

    public ResponseStream getStream() {
        check();
        // The stream reads this response's own body array.
        return new ResponseStream(body);
    }
}
