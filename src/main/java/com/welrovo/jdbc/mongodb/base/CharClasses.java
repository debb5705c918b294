package com.welrovo.jdbc.mongodb.base;

/**
 * Character classes of the SQL scanner.
 */
final class CharClasses {
	private CharClasses() {
	}

	/** White space, or a punctuation char that ends a token. */
	static boolean isDelimiter(char c) {
		// '.' is a delimiter, so schema.table scans as three tokens.
		return Character.isWhitespace(c) || ",;()=<>+-*/|.".indexOf(c) >= 0;
	}

	/** A char that may start an unquoted identifier. */
	static boolean isIdentStart(char c) {
		// Digits are not listed, so they may follow the first char but cannot start an identifier.
		return Character.isLetter(c) || c == '_' || c == '$' || c == '#' || c == '@';
	}
}
