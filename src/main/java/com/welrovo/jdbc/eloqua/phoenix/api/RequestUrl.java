/*
 * Keeps a path and an ordered list of name/value pairs, and toString writes them out as an encoded
 * URL.
 */
package com.welrovo.jdbc.eloqua.phoenix.api;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A URL built from a path and query parameters (encoded when written out). */
public class RequestUrl {
	private String path;
	private final List<String[]> parameters = new ArrayList<>();

	public RequestUrl(String path) {
		this.path = path;
	}

	public RequestUrl(RequestUrl other) {
		this.path = other.path;
		this.parameters.addAll(other.parameters);
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void addParameter(String name, String value) {
		parameters.add(new String[] {name, value});
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(path);
		// Parameters join with '?' unless the path already has one: path "/a" with (q, "b c")
		// gives "/a?q=b%20c", and path "/a?x=1" gives "/a?x=1&q=b%20c". URLEncoder's "+" for a
		// space is turned into "%20" in values only.
		char sep = path.indexOf('?') < 0 ? '?' : '&';
		for (String[] p : parameters) {
			sb.append(sep).append(URLEncoder.encode(p[0], StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(p[1], StandardCharsets.UTF_8).replace("+", "%20"));
			sep = '&';
		}
		return sb.toString();
	}
}
