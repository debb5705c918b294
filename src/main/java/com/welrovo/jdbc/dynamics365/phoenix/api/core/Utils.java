package com.welrovo.jdbc.dynamics365.phoenix.api.core;

import com.fasterxml.jackson.databind.JsonNode;

public final class Utils {
    private Utils() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** The node at a path of field names separated by '/', or null where a step is missing. */
    public static JsonNode findNode(JsonNode node, String path) {
        // "a/b" reads field a, then b. A missing field gives null, and a null start node also
        // gives null.
        for (String step : path.split("/")) {
            if (node == null) {
                return null;
            }
            node = node.get(step);
        }
        return node;
    }
}
