package com.welrovo.jdbc.mongodb.portal.impl.props;

/**
 * Writes entries of a connection string in the form PropertyParser reads back.
 */
public final class ConnectionStringBuilder {
	private ConnectionStringBuilder() {
	}

	/**
	 * Appends {@code name=value}, after a ';' when the buffer is not empty. A null or empty value
	 * adds nothing. A value holding ';', '=', quotes, braces or blanks at its ends is enclosed in
	 * braces, with each '}' doubled.
	 */
	public static void appendProperty(StringBuilder buffer, String name, Object value) {
		if (value == null) {
			return;
		}
		// A char[] value becomes its text; any other object its toString.
		String text = value instanceof char[] ? new String((char[]) value) : value.toString();
		if (text.isEmpty()) {
			return;
		}
		// No ';' before the first entry.
		if (buffer.length() > 0) {
			buffer.append(';');
		}
		buffer.append(name).append('=');
		// E.g. "a;b" gives name={a;b} and "x}y;" gives name={x}}y;}. A '}' alone does not force
		// braces and is written as is.
		if (needsBraces(text)) {
			buffer.append('{').append(text.replace("}", "}}")).append('}');
		} else {
			buffer.append(text);
		}
	}

	/**
	 * Called only with non-empty text, so charAt(0) cannot fail.
	 */
	private static boolean needsBraces(String text) {
		if (Character.isWhitespace(text.charAt(0)) || Character.isWhitespace(text.charAt(text.length() - 1))) {
			return true;
		}
		char first = text.charAt(0);
		// Only a leading quote, brace or parenthesis counts; one inside the value does not.
		if (first == '"' || first == '\'' || first == '{' || first == '(') {
			return true;
		}
		return text.indexOf(';') >= 0 || text.indexOf('=') >= 0;
	}
}
