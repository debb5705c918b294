package com.ellefen.portal.api;

import java.util.regex.Pattern;

/**
 * MIME types recognized from file names, each with its HTTP <i>Content-Type</i> value.
 *
 */
public enum MIME {

	/**
	 * fromFile returns the first pattern that matches, in declaration order. Matching is
	 * case-sensitive: "a.htm" and "a.html" are HTML, "INDEX.HTML" matches nothing, and ".ico"
	 * files are sent as image/png.
	 */
	HTML(".*\\.html?$", "text/html;charset=utf-8"),
	JSON(".*\\.json$", "application/json;charset=utf-8"),
	PNG(".*\\.(ico|png)$", "image/png"),
	SVG(".*\\.svg$", "image/svg+xml;charset=utf-8"),
	TEXT(".*\\.txt$", "text/plain;charset=utf-8"),
	CSS(".*\\.css$", "text/css;charset=utf-8"),
	PROPERTIES(".*\\.properties$", "text/x-java-properties;charset=utf-8"),
	ZIP(".*\\.zip$", "application/zip");

	/**
	 * Regex used to identify a particular flavor or file name among the MIME
	 */
	private final Pattern regex;
	/**
	 * Type to give as <i>Content-Type</i> value in the HTTP response
	 */
	private final String type; // in HTTP: Content-Type

	/**
	 * Constructor used by the MIME type
	 *
	 * @param mimeRegex - regex to use to recognize this particular MIME type
	 * @param mimeType  - HTTP <i>Content-Type</i> value, a mime type in the HTTP world (eg: "text/html")
	 */
	private MIME(final String mimeRegex, final String mimeType) {
		this.regex = Pattern.compile(mimeRegex);
		this.type = mimeType;
	}

	/**
	 * Iterates through the {@link #values()} of the MIME types, which is a fixed list of type
	 * and check if any of the type regex matches the provided name
	 *
	 * @param name - name of the file to get the mime type for
	 * @return {@code null} if there is no matching MIME type for that name, a {@link MIME} value otherwise
	 */
	public static MIME fromFile(final String name) {
		// A null name makes matcher throw NullPointerException.
		for (final MIME mime : values()) {
			// matches() needs the whole name to fit. The leading ".*" lets any directory part come
			// before the extension.
			if (mime.regex.matcher(name).matches()) {
				return mime;
			}
		}
		return null;
	}

	/**
	 * Same contract as {@link MIME#fromFile(String)}, simply add a fallback value.
	 *
	 * @param name     - name of the file to get the mime type for
	 * @param fallback - mime type returned by default in case there is no
	 *                 match for the given parameters
	 * @return a {@link MIME} value
	 */
	public static MIME fromFile(final String name, final MIME fallback) {
		final MIME mime = fromFile(name);
		return mime != null ? mime : fallback;
	}

	@Override
	public String toString() {
		// Gives the Content-Type string, not the constant name, so "" + MIME.JSON yields
		// "application/json;charset=utf-8". Use name() to get "JSON".
		return this.type;
	}
}
