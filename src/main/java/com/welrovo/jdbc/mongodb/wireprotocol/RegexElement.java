/*
 * Writes a named BSON regular expression, type 11, from text of the form /pattern/options. The
 * constructor parses and checks that text, raises ErrorFactory2 errors for malformed input, and
 * stores the pattern with its escaped slashes unescaped. computeLength then caches the UTF-8 name,
 * pattern and options bytes, which writeValue writes as two zero-terminated strings.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.network.OutputBuffer;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;

import java.nio.charset.StandardCharsets;

public class RegexElement extends BsonElement {
	
	String pattern;
	String options;
	private byte[] patternBytes;
	private byte[] optionsBytes;
	
	private static final int ENCODED_OVERHEAD = 4;
	
	public RegexElement(String name, String pat){
		super(name);
		type = 11;
		parseRegex(pat);
	}
	
	private void parseRegex(String pat){
		// Null, empty, no leading slash, or no closing slash after the first character all fail
		// with 10227. For example, / on its own gives an endPrefix of 0.
		if ((pat == null) || (pat.length() == 0)){
			throw ErrorFactory2.newException(null, null, 10227);
		}
		int startPrefix = 0;
		if (pat.charAt(0) == '/') {
			startPrefix = 1;
		}
		// Trace for /ab\/c/i: the backslash at index 3 escapes the slash at 4, so the last
		// unescaped slash is at 6, the pattern is ab\/c and the options are i.
		int endPrefix = lastUnescapedIndexOf(pat, '/', false);
		if ((startPrefix != 0) && (endPrefix > 0)) {
			this.pattern = pat.substring(1, endPrefix);
			this.options = pat.substring(endPrefix + 1);

			if (this.lastUnescapedIndexOf(this.pattern, '\\', true) == this.pattern.length()) {
				throw ErrorFactory2.newException(null, null, 10228);
			}

			// A slash left unescaped inside the pattern fails with 10229. For example, /a/b/i
			// gives the pattern a/b, which fails.
			if (this.lastUnescapedIndexOf(this.pattern, '/', true) != -1) {
				throw ErrorFactory2.newException(null, null, 10229);
			}

			if (this.options.contains("/") || this.options.contains("\\")) {
				throw ErrorFactory2.newException(null, null, 10230);
			}

			this.pattern = this.pattern.replace("\\/", "/");
		} else {
			throw ErrorFactory2.newException(null, null, 10227);
		}
	}
	
	/**
	 * Returns the index of the last c not escaped by a backslash, or -1 if there is none. When c
	 * is not a backslash and returnLast is false, a run of backslashes alternates, so in \\/ the
	 * slash counts as unescaped. When returnLast is true, any backslash directly before c escapes
	 * it.
	 */
	private int lastUnescapedIndexOf(String s, char c, boolean returnLast) {
		int lastIndex = -1;
		boolean prevSlash = false;
		for (int i = 0; i < s.length(); ++i) {
			if ((s.charAt(i) == c) && (!prevSlash)) {
				lastIndex = i;
			} else {
				if (s.charAt(i) == '\\') {
					if (returnLast) {
						prevSlash = true;
					} else {
						prevSlash = !prevSlash;
					}
				} else
					prevSlash = false;
			}
		}

		return lastIndex;
	}
	
	@Override
	protected int computeLength() {
		nameBytes = this.fieldName.getBytes(StandardCharsets.UTF_8);
		patternBytes = (this.pattern != null ? this.pattern.getBytes(StandardCharsets.UTF_8) : new byte[] { 0 } );
		optionsBytes = (this.options != null ? this.options.getBytes(StandardCharsets.UTF_8) : new byte[] { 0 } );
		// 4 counts the type byte and the zero terminators of the name, pattern and options. For
		// the name r and /ab/i the size is 4 + 1 + 2 + 1 = 8.
		this.length = (4 + nameBytes.length + this.patternBytes.length + this.optionsBytes.length);
		return this.length;
	}

	@Override
	public void writeValue(OutputBuffer buffer) {
		// writeValue depends on the cached byte arrays, so it fills them first when length is
		// negative.
		if (0 > this.length)
			computeLength();
		buffer.writeBytes(this.patternBytes, this.patternBytes.length);
		buffer.writeByte((byte) 0);
		buffer.writeBytes(this.optionsBytes, this.optionsBytes.length);
		buffer.writeByte((byte) 0);
	}
}
