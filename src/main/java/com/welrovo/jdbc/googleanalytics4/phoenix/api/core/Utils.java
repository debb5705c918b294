package com.welrovo.jdbc.googleanalytics4.phoenix.api.core;

import com.fasterxml.jackson.databind.JsonNode;

/** Helpers for values and JSON paths. */
public final class Utils {
    private Utils() {
    }

    public static boolean isEmpty(Object[] array) {
        // Null and an empty array are treated the same.
        return array == null || array.length == 0;
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** The node at a dotted path (a.b.c) under the root; null where any step is missing. */
    public static JsonNode getNode(JsonNode root, String path) {
        if (root == null || path == null)
            return null;
        JsonNode node = root;
        // Steps split on every dot, so a key that itself holds a dot cannot be reached. "a.b" on
        // {"a":{"b":1}} gives 1, and a JSON null at any step gives null.
        for (String step : path.split("\\.")) {
            node = node.get(step);
            if (node == null || node.isNull())
                return null;
        }
        return node;
    }
}
