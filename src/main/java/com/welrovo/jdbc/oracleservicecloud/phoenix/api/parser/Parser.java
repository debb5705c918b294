/*
 * Splits SQL into tokens in the constructor, then lets callers step through them with advance and
 * read them with currentToken. The position starts before the first token, so advance must be
 * called once before any token is visible.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.parser;

import java.util.ArrayList;
import java.util.List;

/** Splits SQL text into tokens (words, quoted names, strings, numbers, symbols). */
public class Parser {
	/** One token. */
	public static final class Token {
		private final String text;

		Token(String text) {
			this.text = text;
		}

		public String getString() {
			return text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	private final List<Token> tokens = new ArrayList<>();
	private int position = -1;

	public Parser(String sql) {
		int i = 0;
		int n = sql.length();
		while (i < n) {
			char c = sql.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (Character.isLetterOrDigit(c) || c == '_' || c == '$') {
				int start = i;
				// Dots are allowed inside a word, so "s.t" is a single token. A word may also
				// begin with a digit, so numbers come out as words too.
				while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_' || sql.charAt(i) == '$' || sql.charAt(i) == '.')) {
					i++;
				}
				tokens.add(new Token(sql.substring(start, i)));
			} else if (c == '\'' || c == '"') {
				StringBuilder sb = new StringBuilder();
				i++;
				while (i < n) {
					// A doubled quote inside the quotes stands for one quote character, so 'it''s'
					// gives it's. The surrounding quotes are dropped, so 'x' and "x" give the same
					// token text.
					if (sql.charAt(i) == c) {
						if (i + 1 < n && sql.charAt(i + 1) == c) {
							sb.append(c);
							i += 2;
							continue;
						}
						break;
					}
					sb.append(sql.charAt(i));
					i++;
				}
				tokens.add(new Token(sb.toString()));
				// Steps past the closing quote.
				i++;
			} else {
				tokens.add(new Token(String.valueOf(c)));
				i++;
			}
		}
	}

	/** Moves to the next token. */
	public void advance() {
		if (position < tokens.size()) {
			position++;
		}
	}

	/** The current token, or an empty one past the end. */
	public Token currentToken() {
		return position >= 0 && position < tokens.size() ? tokens.get(position) : new Token("");
	}
}
