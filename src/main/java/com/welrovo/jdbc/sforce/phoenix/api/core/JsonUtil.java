/*
 * Shares one Jackson ObjectMapper plus fixed UTF-8 charsets and the UTC zone, and offers static
 * helpers that walk JSON trees and test strings and char arrays, treating null as empty.
 */
package com.welrovo.jdbc.sforce.phoenix.api.core;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

/** JSON and string helpers shared by the service code. */
public final class JsonUtil {
    public static final ObjectMapper objectMapper = new ObjectMapper();
    public static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;
    public static final Charset CHARSET = StandardCharsets.UTF_8;
    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private JsonUtil() {
    }

    /** Follows a slash-separated path of field names (or array indexes); null where it ends. */
    public static JsonNode getNode(JsonNode node, String path) {
        // For example, the path "records/0/Name" on {"records":[{"Name":"A"}]} reaches "A". A part
        // starting with a digit is an index only on arrays; on objects it is a field name.
        JsonNode cur = node;
        for (String part : path.split("/")) {
            if (cur == null || cur.isNull()) {
                return null;
            }
            if (cur.isArray() && !part.isEmpty() && Character.isDigit(part.charAt(0))) {
                cur = cur.get(Integer.parseInt(part));
            } else {
                cur = cur.get(part);
            }
        }
        // A JSON null as the last step comes back as a null node, not Java null; asText then maps
        // it to the default.
        return cur == null || cur.isMissingNode() ? null : cur;
    }

    public static String asText(JsonNode node, String defaultValue) {
        return node == null || node.isNull() ? defaultValue : node.asText();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNullOrEmpty(String s) {
        // Unlike isEmpty, a string of only whitespace also counts as empty here.
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNullOrEmptyValue(char[] value) {
        return value == null || value.length == 0;
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing to do on close
            }
        }
    }
}
