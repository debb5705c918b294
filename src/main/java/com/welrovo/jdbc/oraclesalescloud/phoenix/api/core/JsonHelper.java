package com.welrovo.jdbc.oraclesalescloud.phoenix.api.core;

import com.fasterxml.jackson.databind.JsonNode;

public final class JsonHelper {
	private JsonHelper() {
	}

	/**
	 * The text of a JSON value: of node's member named field, or of node itself when no field is
	 * named; null when the value is missing or JSON null.
	 */
	public static String getText(JsonNode node, String field) {
		// With a field named, a node lacking that field yields null instead of throwing. asText()
		// of an object or array gives "".
		if (node != null && field != null) {
			node = node.get(field);
		}
		if (node == null || node.isNull() || node.isMissingNode()) {
			return null;
		}
		return node.asText();
	}
}
