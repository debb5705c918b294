package com.welrovo.jdbc.mongodb.portal.impl.props;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Parses connection-option text of the form {@code key=value;key=value}, one entry at a time.
 * A value may be enclosed in double or single quotes, braces or parentheses; a ';' inside such an
 * enclosure belongs to the value, and a doubled closing quote or brace stands for itself. Entries
 * are separated by ';'; blanks around keys and values are dropped.
 */
public class PropertyParser {
	/** A key with no '=' after it. */
	public static final int ERR_NO_EQUALS = 1;
	/** An enclosure (quote, brace, parenthesis) that is never closed. */
	public static final int ERR_UNTERMINATED = 2;
	/** Text after the closing quote or brace of a value. */
	public static final int ERR_TRAILING_TEXT = 3;

	private final String text;
	private final boolean keepEnclosures;
	private String key = "";
	private String value = "";

	public PropertyParser(String text) {
		this(text, false);
	}

	/**
	 * @param keepEnclosures whether getValue returns a quoted, braced or parenthesized value as
	 *            written (for values that are parsed further, such as maps), instead of its
	 *            content.
	 */
	public PropertyParser(String text, boolean keepEnclosures) {
		// Null text parses as text with no entries.
		this.text = text == null ? "" : text;
		this.keepEnclosures = keepEnclosures;
	}

	public int getStart() {
		return 0;
	}

	public int getLength() {
		return text.length();
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Parses the entry that begins at offset and returns the number of characters it takes,
	 * its ';' included. An empty entry gives an empty key and value.
	 */
	public int parseEntry(int offset) throws PropertyParseException {
		int len = text.length();
		int i = offset;
		int eq = -1;
		// The scan stops at the first '=' or ';': a key ends at '=', and an entry without '=' ends
		// at ';'.
		while (i < len && text.charAt(i) != ';') {
			if (text.charAt(i) == '=') {
				eq = i;
				break;
			}
			i++;
		}
		// No '=' before the ';' or the end. Blank text is an empty entry, such as the one after a
		// trailing ';'; any other text is a key without a value.
		if (eq < 0) {
			key = text.substring(offset, i).trim();
			value = "";
			if (!key.isEmpty()) {
				throw new PropertyParseException(ERR_NO_EQUALS, i);
			}
			// The ';' counts toward the length, so the next call starts after it; at the end of
			// the text there is no ';' to count.
			return (i < len ? i + 1 : i) - offset;
		}
		key = text.substring(offset, eq).trim();
		i = eq + 1;
		while (i < len && Character.isWhitespace(text.charAt(i))) {
			i++;
		}
		char open = i < len ? text.charAt(i) : 0;
		// Only these four characters open an enclosure; any other first character starts a plain
		// value that runs to the next ';'.
		char close = open == '"' ? '"' : open == '\'' ? '\'' : open == '{' ? '}' : open == '(' ? ')' : 0;
		if (close == 0) {
			int end = text.indexOf(';', i);
			if (end < 0) {
				end = len;
			}
			value = text.substring(i, end).trim();
			return (end < len ? end + 1 : end) - offset;
		}
		StringBuilder content = new StringBuilder();
		int depth = 1;
		int j = i + 1;
		for (; j < len; j++) {
			char c = text.charAt(j);
			if (c == close) {
				// A doubled closing quote or brace adds one such character and stays open, e.g.
				// 'it''s' gives it's. Parentheses are never doubled; they nest instead.
				if (close != ')' && j + 1 < len && text.charAt(j + 1) == close) {
					content.append(c);
					j++;
					continue;
				}
				if (--depth == 0) {
					break;
				}
			} else if (close == ')' && c == '(') {
				// Only parentheses nest: (a(b)) gives a(b) and closes at the last ')'.
				depth++;
			}
			content.append(c);
		}
		// The loop ran off the end without finding the closing character; the error points at the
		// opening one.
		if (j >= len) {
			throw new PropertyParseException(ERR_UNTERMINATED, i);
		}
		int end = j + 1;
		while (end < len && Character.isWhitespace(text.charAt(end))) {
			end++;
		}
		// Only blanks may come between the closing character and the ';'.
		if (end < len && text.charAt(end) != ';') {
			throw new PropertyParseException(ERR_TRAILING_TEXT, end);
		}
		value = keepEnclosures ? text.substring(i, j + 1) : content.toString();
		return (end < len ? end + 1 : end) - offset;
	}

	// The same steps under the names the SQL session uses.

	public int startIndex() {
		return getStart();
	}

	public int next(int offset) throws PropertyParseException {
		return parseEntry(offset);
	}

	public String getKeyName() {
		return getKey();
	}

	public String getValueText() {
		return getValue();
	}

	/**
	 * All entries of the text with a non-empty key, in order; a later entry for the same key
	 * replaces the value of an earlier one.
	 */
	public static Map<String, String> parse(String text) throws PropertyParseException {
		Map<String, String> result = new LinkedHashMap<>();
		PropertyParser parser = new PropertyParser(text);
		// While i is inside the text, parseEntry always takes at least one character, so the loop
		// ends. Entries with an empty key, such as =x, are skipped.
		for (int i = parser.getStart(); i < parser.getLength();) {
			i += parser.parseEntry(i);
			if (!parser.getKey().isEmpty()) {
				result.put(parser.getKey(), parser.getValue());
			}
		}
		return result;
	}

	public static Properties parseProperties(String text) throws PropertyParseException {
		Properties properties = new Properties();
		properties.putAll(parse(text));
		return properties;
	}
}
