package com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.Session;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.Column;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.PObjMetaObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** A resource path template, such as /m/resources/v/Accounts/{Accounts_PartyNumber}/child/Contacts. */
public class UriExpression {
	private final String uriText;

	public UriExpression(String uriText) {
		this.uriText = uriText;
	}

	public String getUriText() {
		return uriText;
	}

	/** The path without its leading slash, to append to the service's base URI. */
	public String getRelativeURI() {
		return uriText.startsWith("/") ? uriText.substring(1) : uriText;
	}

	/**
	 * The path with each {name} filled from the value given for the column of that name (any
	 * case); null when a placeholder has no value.
	 */
	public UriExpression[] resolve(Session session, PObjMetaObject table, Map<Column, String[]> values,
			Map<String, String> uplinks) {
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		while (true) {
			int i = uriText.indexOf('{', pos);
			if (i < 0) {
				break;
			}
			int j = uriText.indexOf('}', i + 1);
			String name = uriText.substring(i + 1, j);
			String value = null;
			// Names match without case. When several columns match, the last one with a value
			// wins. Only the first value of a column is used, and an empty array counts as no
			// value.
			for (Map.Entry<Column, String[]> e : values.entrySet()) {
				if (e.getKey().getName().equalsIgnoreCase(name) && e.getValue().length > 0) {
					value = e.getValue()[0];
				}
			}
			// One unfilled placeholder makes the whole result null, never a partial path.
			if (value == null) {
				return null;
			}
			// URLEncoder encodes for forms, writing a space as +, but a path needs %20. "A B/C"
			// becomes A%20B%2FC.
			sb.append(uriText, pos, i).append(URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20"));
			pos = j + 1;
		}
		// With no placeholder, the same instance comes back rather than a copy.
		if (pos == 0) {
			return new UriExpression[] { this };
		}
		sb.append(uriText.substring(pos));
		return new UriExpression[] { new MetadataConstant(sb.toString()) };
	}
}
