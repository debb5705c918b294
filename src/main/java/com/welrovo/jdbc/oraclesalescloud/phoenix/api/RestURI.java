/*
 * Splits a URI into its base and an ordered map of decoded query parameters, lets callers set or
 * read parameters, and rebuilds the encoded text in toString(). The copy constructor and clone()
 * copy the map, so a clone's parameters can change without touching the original.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** A URI whose query parameters can be set one by one; toString() encodes them. */
public class RestURI implements Cloneable {
	private final String base;
	private final Map<String, String> parameters = new LinkedHashMap<>();

	public RestURI(CharSequence uri) {
		String s = uri.toString();
		// Only the first '?' splits the text; any later '?' stays part of the query.
		int q = s.indexOf('?');
		base = q < 0 ? s : s.substring(0, q);
		if (q >= 0) {
			// Empty pairs, as in "a=1&&b=2", are skipped; a pair with no '=' gets an empty value;
			// a repeated name keeps its last value in its first position.
			for (String pair : s.substring(q + 1).split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				parameters.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
	}

	public RestURI(RestURI uri) {
		base = uri.base;
		parameters.putAll(uri.parameters);
	}

	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}

	public void setParameter(String name, int value) {
		parameters.put(name, Integer.toString(value));
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	@Override
	public RestURI clone() {
		return new RestURI(this);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(base);
		char sep = '?';
		for (Map.Entry<String, String> e : parameters.entrySet()) {
			// URLEncoder writes spaces as '+', so they become %20; a literal '+' is already %2B by
			// then, so only spaces are touched, e.g. "a b" gives a%20b.
			sb.append(sep).append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8).replace("+", "%20"));
			sb.append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8).replace("+", "%20"));
			sep = '&';
		}
		return sb.toString();
	}
}
