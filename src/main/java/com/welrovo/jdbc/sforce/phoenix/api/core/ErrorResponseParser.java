package com.welrovo.jdbc.sforce.phoenix.api.core;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Reads the error message of a failed REST call: a JSON array or object with "message",
 * "error_description" or "error", else the body text, else the status line.
 */
public class ErrorResponseParser {
    public static final ErrorResponseParser DEFAULT = new ErrorResponseParser();

    public String getErrorMessage(RestResponse response) {
        JsonNode json = response.getJson();
        if (json != null) {
            // For an array, only the first element is read. An empty array has no fields, so the
            // search falls through to the body text.
            JsonNode node = json.isArray() && json.size() > 0 ? json.get(0) : json;
            // The first of these fields that is present and not null wins.
            for (String name : new String[]{"message", "error_description", "error"}) {
                JsonNode m = node.get(name);
                if (m != null && !m.isNull()) {
                    JsonNode code = node.get("errorCode");
                    // An errorCode is put in front when present, e.g. code X and message m give
                    // "X: m".
                    return code != null ? code.asText() + ": " + m.asText() : m.asText();
                }
            }
        }
        String text = response.getText().trim();
        if (!text.isEmpty()) {
            return text;
        }
        // Reached only for a blank body, e.g. "404 Not Found".
        return response.getStatusCode() + " " + response.getReasonPhrase();
    }
}
