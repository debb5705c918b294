/*
 * Holds settings as an ordered map that is filled once from a properties-style text stream and
 * then refuses changes through its overridden mutators. The constructor raises the loading flag,
 * decodes the stream and passes it to load. load splits the text into logical lines with
 * LineReader, separates key from value, and unescapes both before storing them through putString.
 * Once loading drops, put, putAll, remove, clear, putString and removeKey throw RuntimeException,
 * and callers read values through getters that fall back to a default.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.DigitWriter;
import com.welrovo.jdbc.mongodb.util.PropertiesLoader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.PrivilegedActionException;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("rawtypes")
public final class ConnectionProperties extends LinkedHashMap<Object, Object> {

	private static final long serialVersionUID = -7961726062232266818L;

	/**
	 * Gates every overridden mutator; it is true only while the constructor is reading the stream.
	 */
	private boolean loading = false;

	public ConnectionProperties(PropertiesLoader loader) throws BufferException, IOException, PrivilegedActionException {
		this.loading = true;
		// The reader decodes with StringUtils.UTF8 and is closed by try-with-resources even when
		// load throws.
		try (InputStreamReader is = new InputStreamReader(loader.openStream(), StringUtils.UTF8)) {
			this.load(is);
		}
		// Only reached when load succeeds; if it throws, the constructor throws and no instance
		// escapes still writable.
		this.loading = false;
	}

	public String getString(String key, String defaultValue) {

		// The default applies only to an absent key; a key loaded with nothing after its separator
		// returns "".
		String value = super.containsKey(key) ? (String) super.get(key) : defaultValue;

		return value;
	}

	public Boolean getBoolean(String key, Boolean defaultValue) {
		String value = (String) super.get(key);

		// A missing key gives the default; any present value, even "", is passed to
		// DigitWriter.isTrue.
		return (value == null) ? defaultValue : DigitWriter.isTrue(value);

	}

	public Integer getInteger(String key, Integer defaultValue) {
		String value = (String) super.get(key);
		try {
			// Text that is not an int, such as "12x" or a number past the int range, falls back to
			// the default instead of failing.
			return (value == null) ? defaultValue : Integer.parseInt(value);

		} catch (NumberFormatException nfe) {
			return defaultValue;
		}
	}

	/**
	 * Each logical line yields one entry. The key runs to the first unescaped '=', ':' or blank,
	 * then blanks and at most one separator are skipped. For example "a = b", "a:b" and "a b" all
	 * give key "a" and value "b", while "a = = b" gives value "= b".
	 */
	public synchronized void load(Reader reader) throws IOException {
		// Reads logical lines, joining lines that end with a backslash.
		LineReader lr = new LineReader(reader);

		int limit;

		int keyLen;
		int valueStart;
		char c;
		boolean hasSep;
		boolean precedingBackslash;

		while ((limit = lr.readLogicalLine()) >= 0) {
			keyLen = 0;
			// With no separator the loop below never moves valueStart, so a bare "key" line stores
			// an empty value.
			valueStart = limit;
			hasSep = false;

			precedingBackslash = false;
			while (keyLen < limit) {
				c = lr.buffer()[keyLen];
				// need check if escaped.
				if ((c == '=' || c == ':') && !precedingBackslash) {
					valueStart = keyLen + 1;
					hasSep = true;
					break;
				} else if ((c == ' ' || c == '\t' || c == '\f') && !precedingBackslash) {
					valueStart = keyLen + 1;
					break;
				}
				if (c == '\\') {
					// Backslashes toggle, so in "a\=b=c" the first '=' is escaped and the key
					// becomes "a=b" after unescaping, with value "c".
					precedingBackslash = !precedingBackslash;
				} else {
					precedingBackslash = false;
				}
				keyLen++;
			}
			while (valueStart < limit) {
				c = lr.buffer()[valueStart];
				if (c != ' ' && c != '\t' && c != '\f') {
					if (!hasSep && (c == '=' || c == ':')) {
						hasSep = true;
					} else {
						break;
					}
				}
				valueStart++;
			}

			try {
				putString(unescape(lr.buffer(), 0, keyLen), unescape(lr.buffer(), valueStart, limit - valueStart));
			} catch (final IllegalArgumentException iae) {
				throw new IOException(iae);
			}
		}
	}

	/**
	 * Splits the input into logical lines. inputBuffer holds raw chars read in chunks of up to
	 * 8192, and lineBuffer holds the current logical line and doubles when full. inOff and inLimit
	 * persist between calls, so chars left over from one read start the next line.
	 */
	private static class LineReader {
		LineReader(Reader reader) {
			this.reader = reader;
		}

		char[] inputBuffer = new char[8192];
		char[] lineBuffer = new char[1024];
		int inLimit = 0;
		int inOff = 0;
		Reader reader;

		char[] buffer() {
			return (lineBuffer);
		}

		/**
		 * Returns the length of the next logical line in lineBuffer, or -1 at end of input.
		 * Leading blanks, empty lines and lines starting with '#' or '!' are consumed without
		 * being stored.
		 */
		int readLogicalLine() throws IOException {
			int len = 0;
			char c = 0;

			boolean skipWhiteSpace = true;
			boolean isCommentLine = false;
			boolean isNewLine = true;
			boolean appendedLineBegin = false;
			boolean precedingBackslash = false;
			boolean skipLF = false;

			while (true) {
				if (inOff >= inLimit) {
					inLimit = reader.read(inputBuffer);
					inOff = 0;
					if (inLimit <= 0) {
						// At end of input a pending comment or nothing gathered gives -1, while
						// text without a final line break is still returned.
						if (len == 0 || isCommentLine) {
							return -1;
						}
						return len;
					}
				}
				c = inputBuffer[inOff++];
				// After a continuation that ended in '\r', a following '\n' is part of the same
				// "\r\n" break and is dropped.
				if (skipLF) {
					skipLF = false;
					if (c == '\n') {
						continue;
					}
				}
				if (skipWhiteSpace) {
					if (c == ' ' || c == '\t' || c == '\f') {
						continue;
					}
					// Empty lines are skipped only at the start of a logical line; right after a
					// continuation, a line break instead ends the line.
					if (!appendedLineBegin && (c == '\r' || c == '\n')) {
						continue;
					}
					skipWhiteSpace = false;
					appendedLineBegin = false;
				}
				if (isNewLine) {
					isNewLine = false;
					if (c == '#' || c == '!') {
						isCommentLine = true;
						continue;
					}
				}

				if (c != '\n' && c != '\r') {
					lineBuffer[len++] = c;
					// Grows by doubling before the next write could overflow; a negative doubled
					// size means int overflow and is clamped to Integer.MAX_VALUE.
					if (len == lineBuffer.length) {
						int newLength = lineBuffer.length * 2;
						if (newLength < 0) {
							newLength = Integer.MAX_VALUE;
						}
						char[] buf = new char[newLength];
						System.arraycopy(lineBuffer, 0, buf, 0, lineBuffer.length);
						lineBuffer = buf;
					}
					// flip the preceding backslash flag
					if (c == '\\') {
						// Only an odd run of backslashes before the line end is a continuation;
						// "\\" at the end is a literal backslash.
						precedingBackslash = !precedingBackslash;
					} else {
						precedingBackslash = false;
					}
				} else {
					// reached EOL
					if (isCommentLine || len == 0) {
						isCommentLine = false;
						isNewLine = true;
						skipWhiteSpace = true;
						len = 0;
						continue;
					}
					// Refilled here so the check below still sees following input; at end of input
					// the line is returned as it stands.
					if (inOff >= inLimit) {
						inLimit = reader.read(inputBuffer);
						inOff = 0;
						if (inLimit <= 0) {
							return len;
						}
					}
					if (precedingBackslash) {
						// Drops the trailing backslash and joins the next physical line with its
						// leading blanks removed, so "a=1,\" followed by "   2" becomes "a=1,2".
						len -= 1;
						// skip the leading whitespace characters in following
						// line
						skipWhiteSpace = true;
						appendedLineBegin = true;
						precedingBackslash = false;
						if (c == '\r') {
							skipLF = true;
						}
					} else {
						return len;
					}
				}
			}
		}
	}

	@SuppressWarnings("fallthrough")
	private String unescape(char[] in, int off, int len) {
		if (unescapeBuffer == null || unescapeBuffer.length < len) {
			// Ensure that the buffer is large enough to hold a string of
			// length 'len' without growing.
			int newLen = len * 2;
			if (newLen < 0) {
				newLen = Integer.MAX_VALUE;
			}
			unescapeBuffer = new char[newLen];
		}

		int outLen = 0;
		int end = off + len;

		char aChar;

		while (off < end) {
			aChar = in[off++];
			if (aChar == '\\') {
				aChar = in[off++];
				switch (aChar) {
				case 'u':
					int value = 0;
					for (int i = 0; i < 4; i++) {
						aChar = in[off++];
						switch (aChar) {
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							value = (value << 4) + aChar - '0';
							break;
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							value = (value << 4) + 10 + aChar - 'a';
							break;
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							value = (value << 4) + 10 + aChar - 'A';
							break;
						default:
							// load turns this into an IOException.
							throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
						}
					}
					unescapeBuffer[outLen++] = (char) value;
					break;
				case 't':
					unescapeBuffer[outLen++] = '\t';
					break;
				case 'r':
					unescapeBuffer[outLen++] = '\r';
					break;
				case 'n':
					unescapeBuffer[outLen++] = '\n';
					break;
				case 'f':
					unescapeBuffer[outLen++] = '\f';
					break;
				default:
					// Covers escapes such as "\=", "\:" and "\\", which yield '=', ':' and '\'.
					unescapeBuffer[outLen++] = aChar;
				}
			} else {
				unescapeBuffer[outLen++] = aChar;
			}
		}
		return new String(unescapeBuffer, 0, outLen);
	}

	/* Unescape buffer, grown if needed. */
	private char[] unescapeBuffer = null;

	@Override
	public void clear() {
		// Only allowed while loading.
		if (this.loading) {
			super.clear();
		} else {
			throw new RuntimeException("OrderedProperties.clear() not allowed; object is immutable");
		}
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry eldest) {
		if (this.loading) {
			return super.removeEldestEntry(eldest);
		} else {
			throw new RuntimeException(
					"OrderedProperties.removeEldestEntry(Entry<String,String> eldest) not allowed; object is immutable");
		}
	}

	public String putString(String key, String value) {
		if (this.loading) {
			return (String) super.put(key, value);
		} else {
			throw new RuntimeException(
					"OrderedProperties.put(String key,String value) not allowed; object is immutable");
		}
	}

	@Override
	public void putAll(Map m) {
		if (this.loading) {
			super.putAll(m);
		} else {
			throw new RuntimeException(
					"OrderedProperties.putAll(Map<? extends String,? extends String> m) not allowed; object is immutable");
		}
	}

	public String removeKey(Object key) {
		if (this.loading) {
			return (String) super.remove(key);
		} else {
			throw new RuntimeException("OrderedProperties.remove(Object key) not allowed; object is immutable");
		}
	}

	@Override
	public Object remove(Object key) {
		return this.removeKey(key);
	}

	@Override
	public Object put(Object key, Object value) {
		return this.putString((String) key, (String) value);
	}

}
