package com.welrovo.jdbc.eloqua.phoenix.api.core;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.http.Header;
import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicHeader;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Helpers for the REST calls: JSON, headers, text. */
public class Util {
	public static final ObjectMapper MAPPER = new ObjectMapper();
	/**
	 * JSON_MAPPER is the same instance as MAPPER, and JSON the same as JSON_CONTENT_TYPE.
	 */
	public static final ObjectMapper JSON_MAPPER = MAPPER;
	public static final Charset CHARSET = StandardCharsets.UTF_8;
	public static final ContentType JSON_CONTENT_TYPE = ContentType.APPLICATION_JSON;
	public static final ContentType JSON = JSON_CONTENT_TYPE;
	public static final Header CONTENT_TYPE_HEADER = new BasicHeader("Content-Type", "application/json");
	public static final Header COMMON_HEADER = new BasicHeader("Accept", "application/json");

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/** The characters of s that are among keep, in order. */
	public static String keepChars(String s, String keep) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			// Each character is kept or dropped on its own; keepChars("a-b_c", "abc") gives "abc".
			if (keep.indexOf(s.charAt(i)) >= 0) {
				sb.append(s.charAt(i));
			}
		}
		return sb.toString();
	}

	/**
	 * The index of the first character of s found in chars; -1 where there is none or chars is
	 * empty.
	 */
	public static int indexOfAny(String s, String chars) {
		for (int i = 0; i < s.length(); i++) {
			if (chars.indexOf(s.charAt(i)) >= 0) {
				return i;
			}
		}
		return -1;
	}

	/** The number in s, or -1 where s holds none. */
	public static int parseInt(String s) {
		// Blanks around the digits are allowed, so " 42 " gives 42; a null s or a value beyond int
		// range, like 2147483648, also gives -1.
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	public static int toInt(String s) {
		// Null gives -1, as an empty string does.
		return parseInt(s == null ? "" : s);
	}

	/** The node at a path of field names separated by '/', or null. */
	public static JsonNode getPath(JsonNode node, String path) {
		// A path "a/b" reads node.get("a").get("b"); a missing field at any step, or a null start
		// node, gives null.
		for (String part : path.split("/")) {
			if (node == null) {
				return null;
			}
			node = node.get(part);
		}
		return node;
	}

	public static JsonNode getNode(JsonNode node, String path) {
		return getPath(node, path);
	}

	public static String asText(JsonNode node, String defaultValue) {
		// A JSON null counts as absent, giving defaultValue rather than the text "null".
		return node == null || node.isNull() ? defaultValue : node.asText();
	}

	/** The text of field name of node (of node itself where name is null), or null. */
	public static String getText(JsonNode node, String name) {
		return asText(name == null ? node : node == null ? null : node.get(name), null);
	}

	public static String basicAuthHeader(String credentials) {
		// The credentials are UTF-8 encoded before Base64; "a:b" gives "Basic YTpi".
		return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
	}

	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing to do once the stream is done with
			}
		}
	}
}
