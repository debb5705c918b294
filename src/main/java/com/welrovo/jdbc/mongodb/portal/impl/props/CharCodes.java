package com.welrovo.jdbc.mongodb.portal.impl.props;

/**
 * Names characters for error messages.
 */
public final class CharCodes {
	private CharCodes() {
	}

	/**
	 * A printable character in quotes followed by its code point, e.g. {@code 'g' (U+0067)}; a
	 * control or other unprintable character by its code point alone.
	 */
	public static String describeChar(char c) {
		// A tab gives "U+0009" alone, and a space "U+0020", as whitespace is not quoted.
		String code = String.format("U+%04X", (int) c);
		// A lone surrogate half is not a whole character, so it too is shown by code only.
		boolean printable = !Character.isISOControl(c) && Character.isDefined(c)
				&& !Character.isSurrogate(c) && !Character.isWhitespace(c);
		return printable ? "'" + c + "' (" + code + ")" : code;
	}
}
