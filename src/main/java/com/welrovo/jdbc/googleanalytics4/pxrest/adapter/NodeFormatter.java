package com.welrovo.jdbc.googleanalytics4.pxrest.adapter;

import com.fasterxml.jackson.databind.JsonNode;

/** Writes a JSON node for messages: text as it is, an array as its items joined by commas. */
public final class NodeFormatter {
    private NodeFormatter() {
    }

    public static String format(JsonNode node) {
        if (node == null || node.isNull())
            return "";
        if (node.isValueNode())
            return node.asText();
        if (node.isArray()) {
            StringBuilder sb = new StringBuilder();
            for (JsonNode item : node)
                sb.append(sb.length() == 0 ? "" : ",").append(format(item));
            return sb.toString();
        }
        // An object is written as its JSON text.
        return node.toString();
    }
}
