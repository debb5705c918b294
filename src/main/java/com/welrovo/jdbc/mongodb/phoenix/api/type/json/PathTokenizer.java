package com.welrovo.jdbc.mongodb.phoenix.api.type.json;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Reads a path such as "strict $.a[2]" into elements, one per call, left to right.
 */
class PathTokenizer implements Iterator<PathElement> {

	/**
	 * If <code>true</code>, we are in so-called lax mode. This means the we ignore
	 * non-existence of array elements and/or object keys.
	 * <p>
	 * In strict mode, we instead throw some exception.
	 */
	private boolean lax = true;

	/**
	 * The offset of the nxt element to read.
	 */
	private int offset = 0;

	/**
	 * We start out at depth -1 to account for the root element.
	 */
	private int depth = -1;

	private final char[] chars;

	PathTokenizer(String path) {
		// The offset stops on the space after the mode word; skipSpaces then moves past it.
		// Without a mode word the path is lax.
		if (path.startsWith("lax ")) {
			offset = 3;
		} else if (path.startsWith("strict ")) {
			lax = false;
			offset = 6;
		}
		this.chars = path.toCharArray();
		skipSpaces();
	}

	boolean isLax() {
		return lax;
	}

	boolean isStrict() {
		return !lax;
	}

	@Override
	public boolean hasNext() {
		return offset < chars.length;
	}

	public PathElement nextElement() {
		if (offset == chars.length) {
			throw new NoSuchElementException();
		}
		// The first element read has depth 0, which is where only '$' is accepted.
		depth++;

		// Dispatch
		switch (chars[offset]) {
		case '$':
			if (depth > 0) {
				throw new IllegalArgumentException("The '$' symbol is only valid at the start");
			}
			offset++;
			skipSpaces();
			return RootElement.ROOT;
		case '.':
			if (depth == 0) {
				throw new IllegalArgumentException("The only valid starting scope is '$'");
			}
			return new KeyElement(readKey());
		case '[':
			if (depth == 0) {
				throw new IllegalArgumentException("The only valid starting scope is '$'");
			}
			return new IndexElement(readIndex());
		default:
			throw unexpectedSymbol();
		}
	}

	/**
	 * An unquoted key runs up to the next '.' or '[' or the end of the path; a quoted key may
	 * contain those characters. Spaces are kept as part of an unquoted key.
	 */
	private String readKey() {
		// We read all characters up until we reach another symbol.
		offset++;
		int start;
		boolean quoted = false;
		if (offset < chars.length && chars[offset] == '"') {
			quoted = true;
			offset++;
		}
		start = offset;
		while (offset < chars.length) {
			char c = chars[offset];
			if (quoted) {
				if (c == '"') {
					String key = new String(chars, start, offset - start);
					offset++;
					skipSpaces();
					return key;
				}
			} else {
				if (c == '.' || c == '[') {
					String key = new String(chars, start, offset - start);
					// The offset is left on the '.' or '[' so the next call dispatches on it.
					skipSpaces();
					return key;
				} else if (c == '$' || c == ']' || c == '"') {
					throw unexpectedSymbol();
				}
			}
			offset++;
		}
		if (quoted) {
			throw new IllegalArgumentException("Missing closing quote");
		}
		return new String(chars, start, chars.length - start);
	}

	/**
	 * Only decimal digits are accepted, so negative indexes and wildcards are rejected. Large
	 * values are not range checked and can wrap around.
	 */
	private int readIndex() {
		// We assume that anything between [ and ] must be an index.
		offset++;
		int result = 0;
		char c = ' ';
		while (offset < chars.length) {
			c = chars[offset++];
			if (c == ']') {
				break;
			}
			if (c < '0' || c > '9') {
				// Step back so the error message reports the offending character.
				offset--;
				throw unexpectedSymbol();
			}
			result = result * 10 + c - '0';
		}
		if (c != ']') {
			throw new IllegalArgumentException("Missing closing bracket");
		}
		skipSpaces();
		return result;
	}

	private void skipSpaces() {
		while (offset < chars.length && chars[offset] == ' ') {
			offset++;
		}
	}

	private IllegalArgumentException unexpectedSymbol() {
		return new IllegalArgumentException(
				String.format("Unexpected symbol '%c' at offset %d", chars[offset], offset));
	}

	/**
	 * Clamped to stay in bounds, because offset is 0 before anything is read and can be past the
	 * last character once the path ends.
	 */
	String getConsumedPath() {
		return new String(chars, 0, Math.min(Math.max(0, offset - 1), chars.length));
	}

	// Iterator access delegates to nextElement()
	@Override
	public PathElement next() {
		return nextElement();
	}
}
