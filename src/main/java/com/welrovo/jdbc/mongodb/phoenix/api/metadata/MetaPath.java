/*
 * Encodes a path through nested fields as one byte array: a length-prefixed name, then a varint
 * type code, after which each type is followed by an index (list, map, tuple), directly by another
 * type (set, variant, the two wrappers) or by a name (every other type). The public constructors
 * extend a parent's bytes by one step, and parse turns the plain text form back into bytes.
 * formatBytes, formatSeparated, computeSize, containsType, countElements and the iterator each
 * decode this same layout with a three-state loop, so all of them must follow these rules in step.
 * resolve and walkFrom use the decoded steps to find the matching MetaField under a MetaObject.
 * Equality, hashing and ordering all work on the raw bytes, which copies and iterators share
 * rather than duplicate.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;

public class MetaPath implements Cloneable, Comparable<Object>, Iterable<MetaPath.MetaEntry> {
	/**
	 * Optional logger, set through setLogBuilder and read only when walkFrom reads past the end of
	 * the bytes; while it is null such failures return null silently.
	 */
	AsyncLogger logBuilder = null;
	/**
	 * The encoded path. Copies made by copy or clone and every iterator refer to this same array.
	 */
	private final byte[] bytes;
	/**
	 * Computed once from the bytes in each constructor, so hashCode agrees with equals, which
	 * compares the same bytes.
	 */
	private final int hash;
	/**
	 * Level count in which a MAP step counts two and every other type code one.
	 */
	private short size;
	/**
	 * Code of the last type in the encoding.
	 */
	private short type;

	public MetaPath(final String row, final int rowType) {
		// Type codes must lie above TYPE_LOWER_BOUND and at most TYPE_UPPER_BOUND.
		if ((rowType <= DataType.TYPE_LOWER_BOUND) || (rowType > DataType.TYPE_UPPER_BOUND)) {
			throw new IllegalArgumentException("MetaPath(String,int): Incorrect type");
		}
		if ((row == null) || (row.length() == 0)) {
			throw new IllegalArgumentException("MetaPath(String,int): Cannot have null or empty path element");
		}
		// Builds a one-step path: the name with its byte-length prefix, then the type code. For
		// the name "id" and a type code t the bytes are 2, 'i', 'd', t.
		this.bytes = appendVarInt(appendString(null, row), rowType);
		this.hash = computeHash();
		this.size = ((short) (rowType == DataType.MAP_TYPE ? 2 : 1));
		this.type = ((short) rowType);
		assert (!(toString().isEmpty()));
	}

	public MetaPath(final MetaPath parent, final String row, final int rowType) {
		if ((rowType <= DataType.TYPE_LOWER_BOUND) || (rowType > DataType.TYPE_UPPER_BOUND)) {
			throw new IllegalArgumentException("MetaPath(MetaPath,String,int): Incorrect type");
		}
		if ((row == null) || (row.length() == 0)) {
			throw new IllegalArgumentException(
					"MetaPath(MetaPath,String,int): Cannot have null or empty path element");
		}
		// concat allocates a new array whenever it appends, so the parent's bytes stay unchanged.
		this.bytes = appendVarInt(appendString(parent.bytes, row), rowType);
		this.hash = computeHash();
		this.size = ((short) (parent.size + (rowType == DataType.MAP_TYPE ? 2 : 1)));
		this.type = ((short) rowType);
		assert (!(toString().isEmpty()));
	}

	public MetaPath(final MetaPath parent, final int index, final int rowType) {
		if ((rowType <= DataType.TYPE_LOWER_BOUND) || (rowType > DataType.TYPE_UPPER_BOUND)) {
			throw new IllegalArgumentException("MetaPath(MetaPath,int,int): Incorrect type");
		}
		byte[] parentBytes = parent.bytes;
		// A negative index writes no index, so the type follows the parent's last type directly.
		if (index >= 0) {
			// The index is stored as a varint; 200 becomes two bytes, 0x81 then 0x48.
			parentBytes = appendVarInt(parent.bytes, index);
		}
		this.bytes = appendVarInt(parentBytes, rowType);
		this.hash = computeHash();
		this.size = ((short) (parent.size + (rowType == DataType.MAP_TYPE ? 2 : 1)));
		this.type = ((short) rowType);
		assert (!(toString().isEmpty()));
	}

	/**
	 * Moves a path from one parent to another: the new parent's bytes, then whatever of path lies
	 * beyond the old parent's length. Only the lengths of oldParent are used, so path is expected
	 * to start with it. Example: old parent of 4 bytes, new parent of 6, path of 10 gives 12
	 * bytes, the new parent plus the path's last 6.
	 */
	public MetaPath(final MetaPath oldParent, final MetaPath newParent, final MetaPath path) {
		this.bytes = new byte[path.bytes.length - oldParent.bytes.length + newParent.bytes.length];
		System.arraycopy(newParent.bytes, 0, this.bytes, 0, newParent.bytes.length);
		System.arraycopy(path.bytes, oldParent.bytes.length, this.bytes, newParent.bytes.length,
				path.bytes.length - oldParent.bytes.length);
		this.hash = computeHash();
		// Size and type are taken from path as they stand rather than recounted from the new
		// bytes.
		this.size = path.size;
		this.type = path.type;
		assert (!(toString().isEmpty()));
	}

	public MetaPath(final MetaPath parent, final DataType type) {
		if ((type.ordinal() > DataType.TYPE_LOWER_BOUND) && (type.ordinal() > DataType.TYPE_UPPER_BOUND)) {
			throw new IllegalArgumentException("MetaPath(String,PxSqlType): Incorrect type");
		}
		// Copies all of the parent's bytes but the last, then writes the type's ordinal as that
		// last byte, replacing the final type code when it is one byte long; size stays the
		// parent's.
		this.bytes = new byte[parent.bytes.length];
		System.arraycopy(parent.bytes, 0, this.bytes, 0, this.bytes.length - 1);
		this.bytes[(this.bytes.length - 1)] = ((byte) type.ordinal());
		this.hash = computeHash();
		this.type = ((short) type.ordinal());
		this.size = parent.size;
		assert (!(toString().isEmpty()));
	}

	/**
	 * Rebuilds one step from an entry such as the iterator returns: a named entry appends its
	 * name, an unnamed one its index when that is non-negative, and either way the entry's type
	 * code follows.
	 */
	public MetaPath(final MetaPath parent, final MetaEntry entry) {
		short rowType = (short) entry.type.ordinal();
		if ((rowType <= DataType.TYPE_LOWER_BOUND) || (rowType > DataType.TYPE_UPPER_BOUND)) {
			throw new IllegalArgumentException("MetaPath(MetaPath,MetaEntry): Incorrect type");
		}
		byte[] parentBytes = null;
		if (entry.name == null) {
			parentBytes = parent.bytes;
			if (entry.index >= 0) {
				parentBytes = appendVarInt(parent.bytes, entry.index);
			}
		} else {
			// A non-null but empty name is refused; appendString would otherwise write a bare zero
			// length.
			if (entry.name.isEmpty()) {
				throw new IllegalArgumentException(
						"MetaPath(MetaPath,MetaEntry): Cannot have null or empty path element");
			}
			parentBytes = appendString(parent.bytes, entry.name);
		}
		this.bytes = appendVarInt(parentBytes, rowType);
		this.hash = computeHash();
		this.size = ((short) (parent.size + (rowType == DataType.MAP_TYPE ? 2 : 1)));
		this.type = rowType;
		assert (!(toString().isEmpty()));
	}

	/**
	 * Used by parse: the bytes are already encoded, so size and type are recovered by scanning
	 * them in computeSize.
	 */
	private MetaPath(final byte[] rowBytes) {
		this.bytes = rowBytes;
		this.hash = computeHash();
		computeSize();
		assert (!(toString().isEmpty()));
	}

	/**
	 * Backs copy: the new path shares the source's byte array and cached hash instead of copying
	 * them.
	 */
	private MetaPath(final MetaPath source) {
		this.bytes = source.bytes;
		this.hash = source.hash;
		this.size = source.size;
		this.type = source.type;
		assert (!(toString().isEmpty()));
	}

	/**
	 * Returns the internal array, not a copy; hash and size were computed from it, so callers must
	 * not modify it.
	 */
	public byte[] getBytes() {
		return this.bytes;
	}

	@Override
	public String toString() {
		final StringBuilder string = new StringBuilder();
		// toString uses the formatted form: type names, quoted names and parenthesised indices.
		return formatBytes(string, this.bytes, true);
	}

	public String formatPath(final StringBuilder result) {
		// Appends to the caller's builder when one is given and returns the builder's whole
		// content, not only the part appended here.
		return formatBytes(result != null ? result : new StringBuilder(), this.bytes, true);
	}

	public int getSize() {
		return this.size;
	}

	public int getType() {
		return this.type;
	}

	// state 0: type varint, state 1: length-prefixed name, state 2: index varint
	protected static String formatBytes(final StringBuilder result, final byte[] rowBytes, final boolean withFormatting)
			throws ConversionException {
		int off = 0;
		// Decoding starts in state 1 because every path begins with a name.
		int state = 1;
		while (off < rowBytes.length) {
			switch (state) {
			case 0:
				result.append('/');
				final int rowType = readVarInt(rowBytes, off);
				off += varIntLength(rowBytes, off);
				// Type codes index DataType.values() directly, so the code stored for a type is
				// its ordinal.
				final char symbol = DataType.values()[rowType].getSymbol();
				// Formatted output writes the type value's string form; plain output writes its
				// symbol, or the numeric code when the symbol is a digit, which parseBytes reads
				// back as a decimal code.
				if (withFormatting) {
					result.append(DataType.values()[rowType]);
				} else if ((symbol >= '0') && (symbol <= '9')) {
					result.append(rowType);
				} else {
					result.append(symbol);
				}
				// List, map and tuple types are followed by an index; set, variant and the two
				// wrapper types directly by another type; every other type by a name.
				if ((rowType == DataType.LIST_TYPE) || (rowType == DataType.MAP_TYPE) || (rowType == DataType.TUPLE_TYPE)) {
					state = 2;
				} else if ((rowType == DataType.SET_TYPE) || (rowType == DataType.WRAPPER_P_TYPE) || (rowType == DataType.VARIANT_TYPE)
						|| (rowType == DataType.WRAPPER_H_TYPE)) {
					state = 0;
				} else {
					state = 1;
				}
				break;
			case 1:
				final String name = new String(readBytes(rowBytes, off), StandardCharsets.UTF_8);
				off += lengthPrefixedSize(rowBytes, off);
				if (withFormatting) {
					result.append('"');
				}
				if (hasEscapeChars(name, withFormatting)) {
					appendEscaped(result, name, withFormatting);
				} else {
					result.append(name);
				}
				if (withFormatting) {
					result.append('"');
				}
				state = 0;
				break;
			case 2:
				final int index = readVarInt(rowBytes, off);
				off += varIntLength(rowBytes, off);
				if (withFormatting) {
					result.append('(');
				}
				// Plain output leaves out a zero index, and parseBytes reads an empty digit run
				// back as 0, so the round trip keeps it; formatted output always shows it, as (0).
				if ((withFormatting) || (index > 0)) {
					result.append(index);
				}
				if (withFormatting) {
					result.append(')');
				}
				state = 0;
				break;
			}
		}
		return result.toString();
	}

	private static boolean hasEscapeChars(final CharSequence characters, final boolean withFormatting) {
		final int len = characters.length();
		for (int i = 0; i < len; i++) {
			// Stops at the first character that needs escaping.
			if (isEscapeChar(characters.charAt(i), withFormatting)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isEscapeChar(final char character, final boolean withFormatting) {
		// Slash separates steps and backslash starts an escape, so both are always escaped in a
		// name, and braces are too. A double quote is escaped only in formatted output, where
		// names are quoted. The two guillemets pass through although they lie above '~'; other
		// characters up to and including space, and any above '~', are escaped.
		switch (character) {
		case '/':
		case '\\':
		case '{':
		case '}':
			return true;
		case '"':
			return withFormatting;
		case '»':
		case '«':
			return false;
		}
		return (character <= ' ') || (character > '~');
	}

	private static boolean appendEscaped(final StringBuilder result, final CharSequence name,
			final boolean withFormatting) {
		// The returned flag tells escape whether anything changed, so it can hand back the
		// original text.
		boolean escaped = false;
		final int len = name.length();
		for (int i = 0; i < len; i++) {
			final char character = name.charAt(i);
			if (isEscapeChar(character, withFormatting)) {
				appendUnicodeEscape(result, character);
				escaped = true;
			} else {
				result.append(character);
			}
		}
		return escaped;
	}

	public static String escape(final CharSequence name) {
		final StringBuilder result = new StringBuilder();
		// When nothing needed escaping the input is returned as a string and the builder is
		// discarded.
		return (appendEscaped(result, name, false) ? result : name).toString();
	}

	public static StringBuilder appendEscapedTo(final StringBuilder result, final CharSequence name,
			final boolean withFormatting) {
		appendEscaped(result, name, withFormatting);
		return result;
	}

	public static String unescape(final CharSequence characters) {
		// Undoes appendEscaped: only a backslash followed by 'u' and four uppercase hex digits is
		// accepted, since parseHexDigit rejects lowercase. Null gives null and empty gives empty.
		if (characters == null) {
			return null;
		}
		if (characters.length() == 0) {
			return "";
		}
		final StringBuilder result = new StringBuilder();
		int off = 0;
		while (off < characters.length()) {
			char character = characters.charAt(off++);
			if (character == '\\') {
				final char c1 = characters.charAt(off++);
				if (c1 != 'u') {
					throw new IllegalArgumentException(
							String.format("Character at offset %d in MetaPath is not 'u'", new Object[] { off - 1 }));
				}
				if (off + 4 > characters.length()) {
					throw new IllegalArgumentException(
							"Not enough characters at end of string to satisfy Unicode escape sequence");
				}
				character = (char) (parseHexDigit(characters, off++) << 12 | parseHexDigit(characters, off++) << 8
						| parseHexDigit(characters, off++) << 4 | parseHexDigit(characters, off++));
			}
			result.append(character);
		}
		return result.toString();
	}

	public String toSeparatedString(final char separator) {
		// Only names are joined, since includeRoot is false; indices and unnamed steps are left
		// out.
		return formatSeparated(separator, false, 0, null);
	}

	public String formatSeparated(final char separator, final boolean includeRoot, final int rootBase,
			final boolean[] hasRoot) {
		// hasRoot, when given, is a one-element out-parameter, cleared here and set when
		// includeRoot meets an index of 0.
		if (null != hasRoot) {
			hasRoot[0] = false;
		}
		final StringBuilder result = new StringBuilder();
		int off = 0;
		int state = 1;
		while (off < this.bytes.length) {
			switch (state) {
			case 0:
				final int rowType = readVarInt(this.bytes, off);
				off += varIntLength(this.bytes, off);
				if ((rowType == DataType.LIST_TYPE) || (rowType == DataType.MAP_TYPE) || (rowType == DataType.TUPLE_TYPE)) {
					state = 2;
				} else if ((rowType == DataType.SET_TYPE) || (rowType == DataType.WRAPPER_P_TYPE) || (rowType == DataType.VARIANT_TYPE)
						|| (rowType == DataType.WRAPPER_H_TYPE)) {
					state = 0;
				} else {
					state = 1;
				}
				break;
			case 1:
				final String name = new String(readBytes(this.bytes, off), StandardCharsets.UTF_8);
				off += lengthPrefixedSize(this.bytes, off);
				if (result.length() > 0) {
					result.append(separator);
				}
				result.append(name);
				state = 0;
				break;
			case 2:
				int index = readVarInt(this.bytes, off);
				// With includeRoot, a zero index only flags hasRoot; any other index is written
				// after the separator, lowered by one when rootBase is 0, so a stored 3 prints as
				// 2 under rootBase 0 and as 3 otherwise.
				if (includeRoot) {
					if (index == 0) {
						if (null != hasRoot) {
							hasRoot[0] = true;
						}
					} else {
						if (rootBase == 0) {
							index--;
						}
						result.append(separator);
						result.append(index);
					}
				}
				// The index is skipped in every case, keeping the offset aligned whether or not it
				// was printed.
				off += varIntLength(this.bytes, off);
				state = 0;
				break;
			}
		}
		return result.toString();
	}

	private static byte[] parseBytes(final CharSequence characters) {
		byte[] result = null;
		int off = 0;
		int state = 1;
		// Records whether the last token read was a type; a path must end on one.
		boolean gotType = false;
		final StringBuilder name = new StringBuilder(characters.length());
		while (off < characters.length()) {
			switch (state) {
			case 0:
				if (characters.charAt(off) != '/') {
					throw new IllegalArgumentException(String.format(
							"Character at offset %d in MetaPath is not slash; MetaPath serialization is malformed",
							new Object[] { off }));
				}
				off++;
				// A type is either a decimal code or a single symbol letter. digitsOnly stays true
				// until a digit is read; after that the first non-digit ends the code, while a
				// letter is accepted only as the first character after the slash.
				int rowType = 0;
				boolean digitsOnly = true;
				while (off < characters.length()) {
					final char ch = characters.charAt(off);
					if ((ch >= '0') && (ch <= '9')) {
						rowType = rowType * 10 + ch - '0';
						off++;
						digitsOnly = false;
					} else {
						if (!digitsOnly) {
							break;
						}
						switch (ch) {
						case 'L':
							rowType = DataType.LIST_TYPE;
							break;
						case 'H':
							rowType = DataType.WRAPPER_H_TYPE;
							break;
						case 'J':
							rowType = DataType.NAMED_J_TYPE;
							break;
						case '*':
							rowType = DataType.SCALAR_TYPE;
							break;
						case 'M':
							rowType = DataType.MAP_TYPE;
							break;
						case 'U':
							rowType = DataType.STRUCT_TYPE;
							break;
						case 'X':
							rowType = DataType.NAMED_X_TYPE;
							break;
						case 'T':
							rowType = DataType.TUPLE_TYPE;
							break;
						case 'S':
							rowType = DataType.SET_TYPE;
							break;
						case 'P':
							rowType = DataType.WRAPPER_P_TYPE;
							break;
						case 'V':
							rowType = DataType.VARIANT_TYPE;
							break;
						default:
							throw new IllegalArgumentException(String
									.format("Type at '%c' offset %d in MetaPath is not recognized", new Object[] {
											Character.valueOf(ch), Integer.valueOf(off) }));
						}
						off++;
						// Leaves the scan loop: a symbol is always exactly one character.
						break;
					}
				}
				result = appendVarInt(result, rowType);
				if ((rowType == DataType.LIST_TYPE) || (rowType == DataType.MAP_TYPE) || (rowType == DataType.TUPLE_TYPE)) {
					state = 2;
				} else if ((rowType == DataType.SET_TYPE) || (rowType == DataType.WRAPPER_P_TYPE) || (rowType == DataType.VARIANT_TYPE)
						|| (rowType == DataType.WRAPPER_H_TYPE)) {
					state = 0;
				} else {
					state = 1;
				}
				gotType = true;
				break;
			case 1:
				name.setLength(0);
				while (off < characters.length()) {
					char character = characters.charAt(off);
					if (character == '/') {
						break;
					}
					off++;
					if (character == '\\') {
						final char c1 = characters.charAt(off++);
						if (c1 != 'u') {
							throw new IllegalArgumentException(
									String.format("Character at offset %d in MetaPath is not 'u'", new Object[] { off }));
						}
						if (off + 4 > characters.length()) {
							throw new IllegalArgumentException(
									"Not enough characters at end of string to satisfy Unicode escape sequence");
						}
						character = (char) (parseHexDigit(characters, off++) << 12
								| parseHexDigit(characters, off++) << 8 | parseHexDigit(characters, off++) << 4
								| parseHexDigit(characters, off++));
					}
					name.append(character);
				}
				// Empty names are allowed here and encoded as a single zero byte, unlike in the
				// public constructors.
				result = appendString(result, name);
				state = 0;
				gotType = false;
				break;
			case 2:
				// An empty digit run gives index 0, matching formatBytes, which omits zero indices
				// in plain form.
				int index = 0;
				while (off < characters.length()) {
					final char ch = characters.charAt(off);
					if ((ch < '0') || (ch > '9')) {
						break;
					}
					index = index * 10 + ch - '0';
					off++;
				}
				result = appendVarInt(result, index);
				state = 0;
				gotType = false;
				break;
			}
		}
		// Ending on a name or an index, as in "a/L3", is refused, and so is empty input, because
		// gotType starts false.
		if (!gotType) {
			throw new IllegalArgumentException("Path must end with a type");
		}
		return result;
	}

	private static int parseHexDigit(final CharSequence characters, final int off) {
		// Accepts 0-9 and A-F only, the digits appendUnicodeEscape writes.
		final char ch = characters.charAt(off);
		if ((ch >= '0') && (ch <= '9')) {
			return ch - '0';
		}
		if ((ch >= 'A') && (ch <= 'F')) {
			return 10 + (ch - 'A');
		}
		throw new IllegalArgumentException(String.format("Character at %d is not a hex digit but is U+%04x",
				new Object[] { Integer.valueOf(off), Integer.valueOf(ch) }));
	}

	private static void appendUnicodeEscape(final StringBuilder result, final char c) {
		int shift = 16;
		result.append("\\u");
		while (shift > 0) {
			shift -= 4;
			result.append("0123456789ABCDEF".charAt(c >> shift & 0xF));
		}
	}

	private void computeSize() {
		// Recounts size and the last type from the bytes with the same state machine as
		// formatBytes; MAP adds two, every other type one. Name, MAP, index, scalar type gives
		// size 3.
		this.size = 0;
		int off = 0;
		int state = 1;
		while (off < this.bytes.length) {
			switch (state) {
			case 0:
				this.type = ((short) readVarInt(this.bytes, off));
				off += varIntLength(this.bytes, off);
				if ((this.type == DataType.SET_TYPE) || (this.type == DataType.WRAPPER_P_TYPE) || (this.type == DataType.VARIANT_TYPE)
						|| (this.type == DataType.WRAPPER_H_TYPE)) {
					state = 0;
					this.size = ((short) (this.size + 1));
				} else if ((this.type == DataType.LIST_TYPE) || (this.type == DataType.TUPLE_TYPE)) {
					state = 2;
					this.size = ((short) (this.size + 1));
				} else if (this.type == DataType.MAP_TYPE) {
					state = 2;
					this.size = ((short) (this.size + 2));
				} else {
					state = 1;
					this.size = ((short) (this.size + 1));
				}
				break;
			case 1:
				off += lengthPrefixedSize(this.bytes, off);
				state = 0;
				break;
			case 2:
				off += varIntLength(this.bytes, off);
				state = 0;
				break;
			}
		}
	}

	public String toUnescapedString() {
		return formatBytes(new StringBuilder(), this.bytes, false);
	}

	public static MetaPath parse(final CharSequence path) {
		if (path == null) {
			return null;
		}
		final byte[] result = parseBytes(path);
		return new MetaPath(result);
	}

	private static byte[] appendVarInt(final byte[] rowBytes, final int number) {
		// Big-endian base 128: every byte but the last carries the 0x80 continuation bit, and each
		// holds 7 value bits. Below 128 takes one byte, below 16384 two, below 2^21 three, below
		// 2^28 four, and anything larger five. Negative values are refused because the encoding
		// has no sign. Example: 300 becomes 0x82 0x2C.
		if (number < 0) {
			throw new IllegalArgumentException(
					String.format("Cannot store negative integer %d as variable-length", new Object[] { number }));
		}
		byte[] result;
		if (number < 128) {
			result = concat(rowBytes, new byte[] { (byte) number });
		} else if (number < 16384) {
			result = concat(rowBytes, new byte[] { (byte) (0x80 | number >> 7 & 0x7F), (byte) (number & 0x7F) });
		} else if (number < 2097152) {
			result = concat(rowBytes, new byte[] { (byte) (0x80 | number >> 14 & 0x7F),
					(byte) (0x80 | number >> 7 & 0x7F), (byte) (number & 0x7F) });
		} else if (number < 268435456) {
			result = concat(rowBytes, new byte[] { (byte) (0x80 | number >> 21 & 0x7F),
					(byte) (0x80 | number >> 14 & 0x7F), (byte) (0x80 | number >> 7 & 0x7F), (byte) (number & 0x7F) });
		} else {
			result = concat(rowBytes, new byte[] { (byte) (0x80 | number >> 28 & 0x7F),
					(byte) (0x80 | number >> 21 & 0x7F), (byte) (0x80 | number >> 14 & 0x7F),
					(byte) (0x80 | number >> 7 & 0x7F), (byte) (number & 0x7F) });
		}
		return result;
	}

	public static int readVarInt(final byte[] byteCodes, final int off) {
		// Takes the first byte's low 7 bits, then, while the current byte has the continuation
		// bit, shifts left by 7 and adds the next byte's. For 0x82 0x2C this gives 2, then 2<<7|44
		// = 300.
		int number = byteCodes[off] & 0x7F;
		for (int i = off; (byteCodes[i] & 0x80) > 0;) {
			number = number << 7 | byteCodes[(++i)] & 0x7F;
		}
		return number;
	}

	public static int varIntLength(final byte[] byteCodes, final int off) {
		// One byte plus one for each continuation bit, which is how far readVarInt advanced.
		int length = 1;
		for (int i = off; (byteCodes[i] & 0x80) > 0; i++) {
			length++;
		}
		return length;
	}

	private static byte[] appendString(final byte[] rowBytes, final CharSequence characters) {
		// Writes the byte length as a varint, then the bytes StringUtils.toUtf8Bytes returns; an
		// empty name is a single zero byte.
		byte[] result;
		if (characters.length() == 0) {
			result = appendVarInt(rowBytes, 0);
		} else {
			final byte[] bytes = StringUtils.toUtf8Bytes(characters);
			result = concat(appendVarInt(rowBytes, bytes.length), bytes);
		}
		return result;
	}

	public static byte[] readBytes(final byte[] rowBytes, final int off) {
		// A zero first byte is the empty name; otherwise the length varint is followed by that
		// many bytes, which are copied out.
		if (rowBytes[off] == 0) {
			return new byte[0];
		}
		final int length = readVarInt(rowBytes, off);
		final byte[] result = new byte[length];
		System.arraycopy(rowBytes, off + varIntLength(rowBytes, off), result, 0, length);
		return result;
	}

	public static int lengthPrefixedSize(final byte[] rowBytes, final int off) {
		// Bytes a name takes with its prefix: one for the empty name, else prefix length plus
		// content length; prefix 0x03 with 3 bytes gives 4.
		if (rowBytes[off] == 0) {
			return 1;
		}
		return varIntLength(rowBytes, off) + readVarInt(rowBytes, off);
	}

	private static byte[] concat(final byte[] bytes, final byte... moreBytes) {
		// With nothing to append the first argument comes back as it is, possibly null; otherwise
		// a new array always results.
		if (moreBytes.length == 0) {
			return bytes;
		}
		if (bytes == null) {
			final byte[] result = new byte[moreBytes.length];
			System.arraycopy(moreBytes, 0, result, 0, moreBytes.length);
			return result;
		}
		final byte[] result = new byte[bytes.length + moreBytes.length];
		System.arraycopy(bytes, 0, result, 0, bytes.length);
		System.arraycopy(moreBytes, 0, result, bytes.length, moreBytes.length);
		return result;
	}

	public boolean equals(final Object obj) {
		final byte[] objBytes;
		// Only the encodings are compared, byte by byte.
		if (!(obj instanceof MetaPath)) {
			return false;
		}
		objBytes = ((MetaPath) obj).bytes;
		if (this.bytes.length != objBytes.length) {
			return false;
		}
		for (int i = 0; i < this.bytes.length; i++) {
			if (this.bytes[i] != objBytes[i]) {
				return false;
			}
		}
		return true;
	}

	public static boolean isSameOrEqual(final MetaPath path1, final MetaPath path2) {
		// True for two nulls or the same object, else defers to equals; a null first path with a
		// non-null second gives false.
		return (path1 == path2) || ((path1 != null) && (path1.equals(path2)));
	}

	public boolean startsWith(final MetaPath parent) {
		// A byte prefix test: the appending constructors build on the parent's whole byte array,
		// so a parent is a prefix of every path made from it that way.
		if (parent == null) {
			throw new IllegalArgumentException("Table path of null matches every field");
		}
		final byte[] parentBytes = parent.bytes;
		if (parentBytes.length > this.bytes.length) {
			return false;
		}
		for (int i = 0; i < parentBytes.length; i++) {
			if (parentBytes[i] != this.bytes[i]) {
				return false;
			}
		}
		return true;
	}

	public boolean hasPrefix(final byte[] prefix, final int prefixSize) {
		// Compares only the first prefixSize bytes, so a longer buffer may be passed; a size
		// beyond either array gives false instead of an exception.
		if ((prefix == null) || (this.bytes.length < prefixSize) || (prefix.length < prefixSize)) {
			return false;
		}
		for (int i = 0; i < prefixSize; i++) {
			if (prefix[i] != this.bytes[i]) {
				return false;
			}
		}
		return true;
	}

	public int compareBytes(final MetaPath other) {
		// Lexicographic on signed bytes: values 0x80 and above, found in varint continuations and
		// non-ASCII UTF-8, are negative and sort before ASCII bytes. When one encoding is a prefix
		// of the other, the shorter sorts first.
		int result = 0;
		final byte[] otherBytes = other.bytes;
		final int minLength = Math.min(this.bytes.length, otherBytes.length);
		for (int i = 0; i < minLength; i++) {
			final byte b1 = this.bytes[i];
			final byte b2 = otherBytes[i];
			if (b1 == b2) {
				continue;
			}
			result = b1 - b2;
			break;
		}
		if (result == 0) {
			result = this.bytes.length - otherBytes.length;
		}
		return result;
	}

	private int computeHash() {
		// Polynomial hash with multiplier 31 over the bytes read as unsigned values 0-255.
		int result = 0;
		final int off = this.bytes.length;
		for (int i = 0; i < off; i++) {
			result = 31 * result + (this.bytes[i] & 0xFF);
		}
		return result;
	}

	public int hashCode() {
		return this.hash;
	}

	public MetaPath copy() {
		return new MetaPath(this);
	}

	public MetaField resolve(final MetaObject metaObj, final boolean ambiguous) {
		// Looks up the leading name among metaObj's fields, then walks the remaining steps from
		// that field. A path of just a name and a type returns the looked-up field without
		// checking its type; a longer path requires that field's own path to end in the same type
		// code, or else gives null.
		final String name = new String(readBytes(this.bytes, 0), StandardCharsets.UTF_8);
		int off = lengthPrefixedSize(this.bytes, 0);
		int type = readVarInt(this.bytes, off);
		off += varIntLength(this.bytes, off);
		MetaField result = metaObj.getField(name);
		if (off == this.bytes.length) {
			return result;
		}
		if ((result != null) && (result.getMetaPath().getType() == type)) {
			result = walkFrom(result, type, off);
		} else {
			result = null;
		}
		return result;
	}

	private MetaField walkFrom(final MetaField originalField, int type, int off) {
		// On entry type is the code just read and off points past it. Each round consumes what
		// that type is followed by, moves to the matching member, reads the next type code at off,
		// and the shared step at the end skips past it. The walk stops at the end of the bytes or
		// once a lookup gives null.
		MetaField result = originalField;
		try {
			while ((off < this.bytes.length) && (result != null)) {
				final int index;
				ComplexKind complexKind;
				if (type == DataType.SET_TYPE) {
					// A set has no index: its element is member 0 and the next type follows
					// directly.
					result = ((ComplexField) result).getMember(0);
					type = readVarInt(this.bytes, off);
				} else if (type == DataType.LIST_TYPE) {
					// A list's index is skipped, since every element is member 0.
					off += varIntLength(this.bytes, off);
					result = ((ComplexField) result).getMember(0);
					type = readVarInt(this.bytes, off);
				} else if ((type == DataType.MAP_TYPE) || (type == DataType.TUPLE_TYPE)) {
					// Map and tuple indices select the member; index 1 picks getMember(1).
					index = readVarInt(this.bytes, off);
					off += varIntLength(this.bytes, off);
					result = ((ComplexField) result).getMember(index);
					type = readVarInt(this.bytes, off);
				} else {
					if (type == DataType.STRUCT_TYPE) {
						final String name = new String(readBytes(this.bytes, off), StandardCharsets.UTF_8);
						off += lengthPrefixedSize(this.bytes, off);
						result = ((ComplexField) result).getMember(name);
						type = readVarInt(this.bytes, off);
					} else if (type == DataType.VARIANT_TYPE) {
						// A variant is followed directly by the chosen alternative's type. A
						// scalar picks the first non-complex child, any other type the first
						// complex child whose complexType equals the kind derived from that type.
						type = readVarInt(this.bytes, off);
						complexKind = type > DataType.LAST_COMPLEX_KIND ? null : ComplexKind.fromType(type);
						// when no child matches, the current field is kept
						for (final Object child : ((ComplexField) result).children()) {
							final MetaField field = (MetaField) child;
							if (type == DataType.SCALAR_TYPE) {
								if (!field.isComplex()) {
									result = field;
									break;
								}
							} else if ((field.isComplex()) && (((ComplexField) field).complexType == complexKind)) {
								result = field;
								break;
							}
						}
					} else {
						// Types not handled above, the wrapper types among them, raise
						// IllegalArgumentException naming the offset, the owner and the path.
						final MetaObject mo = result != null ? result.getOwner() : null;
						final String moName = mo == null ? "<null>" : mo.toString();
						final StringBuilder pathStr = new StringBuilder();
						try {
							formatPath(pathStr);
							throw new IllegalArgumentException(String.format("Path at offset %d is inconsistent for %s.%s",
									new Object[] { Integer.valueOf(off), moName, pathStr.toString() }));
						} catch (final Exception e) {
							throw new IllegalArgumentException(String.format("Path at offset %d is inconsistent for %s.%s... %s",
									new Object[] { Integer.valueOf(off), moName, pathStr.toString(), e.getMessage(),
											e }));
						}
					}
				}
				// Skips the type code just read, leaving off at what follows it.
				off += varIntLength(this.bytes, off);
			}
		} catch (final IndexOutOfBoundsException e) {
			// Reading past the array, as with a path cut short, returns null instead of throwing;
			// a warning is logged only when a logger is set and warnings are enabled.
			if ((this.logBuilder != null) && (this.logBuilder.isWarningLoggable())) {
				this.logBuilder.startLogMessage();
				this.logBuilder.addLogPair("type", Integer.valueOf(type));
				this.logBuilder.addLogPair("offset", Integer.valueOf(off));
				this.logBuilder.addLogPair("originalField", originalField == null ? "null" : originalField.getName());
				this.logBuilder.addText(
						"MetaMapBuilder: IndexOutOfBoundsException trying to find MetaField for MetaPath ");
				this.logBuilder.log(Level.WARNING, "MetaMapBuilder");
			}
			result = null;
		}
		return result;
	}

	public boolean containsType(final int testType) {
		// Only type codes are tested; names and indices are skipped whole, so a name byte or an
		// index equal to testType never matches.
		int off = 0;
		int state = 1;
		while (off < this.bytes.length) {
			int type;
			switch (state) {
			case 0:
				type = readVarInt(this.bytes, off);
				if (type == testType) {
					return true;
				}
				off += varIntLength(this.bytes, off);
				if ((type == DataType.SET_TYPE) || (type == DataType.WRAPPER_P_TYPE) || (type == DataType.VARIANT_TYPE)
						|| (type == DataType.WRAPPER_H_TYPE)) {
					state = 0;
				} else if ((type == DataType.LIST_TYPE) || (type == DataType.TUPLE_TYPE)) {
					state = 2;
				} else if (type == DataType.MAP_TYPE) {
					state = 2;
				} else {
					state = 1;
				}
				break;
			case 1:
				off += lengthPrefixedSize(this.bytes, off);
				state = 0;
				break;
			case 2:
				off += varIntLength(this.bytes, off);
				state = 0;
				break;
			}
		}
		return false;
	}

	public MetaEntry[] toArray() {
		final List<MetaEntry> list = new ArrayList<MetaEntry>();
		for (final MetaEntry e : this) {
			list.add(e);
		}
		return list.toArray(new MetaEntry[list.size()]);
	}

	@Override
	public Iterator<MetaPath.MetaEntry> iterator() {
		return new MetaPathIterator(this, null);
	}

	public int countElements() {
		// Counts type codes, one per step, so a MAP counts once here but twice in getSize: name,
		// MAP, index, scalar gives 2 here and 3 there.
		int count = 0;
		int off = 0;
		int state = 1;
		while (off < this.bytes.length) {
			switch (state) {
			case 0:
				final int type = readVarInt(this.bytes, off);
				off += varIntLength(this.bytes, off);
				if ((type == DataType.SET_TYPE) || (type == DataType.WRAPPER_P_TYPE) || (type == DataType.VARIANT_TYPE)
						|| (type == DataType.WRAPPER_H_TYPE)) {
					state = 0;
				} else if ((type == DataType.LIST_TYPE) || (type == DataType.TUPLE_TYPE)) {
					state = 2;
				} else if (type == DataType.MAP_TYPE) {
					state = 2;
				} else {
					state = 1;
				}
				count++;
				break;
			case 1:
				off += lengthPrefixedSize(this.bytes, off);
				state = 0;
				break;
			case 2:
				off += varIntLength(this.bytes, off);
				state = 0;
			}
		}
		return count;
	}

	public Iterator<MetaEntry> iteratorFrom(final Iterator<MetaEntry> iterator) {
		// Starts a new iterator at the offset, state and last type of an existing one, which must
		// be a MetaPathIterator; the existing iterator's position is left as it was.
		return new MetaPathIterator(this, (MetaPathIterator) iterator);
	}

	public void setLogBuilder(final AsyncLogger logBuilder) {
		this.logBuilder = logBuilder;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The clone shares the byte array, as copy does.
		return copy();
	}

	@Override
	public int compareTo(final Object obj) {
		// Anything but a MetaPath fails the cast with ClassCastException.
		return compareBytes((MetaPath) obj);
	}

	/*
	 * Readers of the raw encoding under the names the row readers use: a type code is a varint,
	 * a name is length-prefixed.
	 */

	public static int readCode(final byte[] path, final int off) {
		return readVarInt(path, off);
	}

	public static int codeLength(final byte[] path, final int off) {
		return varIntLength(path, off);
	}

	public static byte[] readName(final byte[] path, final int off) {
		return readBytes(path, off);
	}

	public static int nameLength(final byte[] path, final int off) {
		return lengthPrefixedSize(path, off);
	}

	/** The encoded path. */
	public byte[] getPath() {
		return getBytes();
	}

	/** The number of levels of the path; a MAP step counts as two, as in getSize. */
	public int getDepth() {
		return getSize();
	}

	/** True when this path starts with the first length bytes of the other encoded path. */
	public boolean matches(final byte[] other, final int length) {
		// The same test as hasPrefix, with the arguments in the other order.
		if (other == null || length > this.bytes.length || length > other.length)
			return false;
		for (int i = 0; i < length; i++) {
			if (this.bytes[i] != other[i])
				return false;
		}
		return true;
	}

	/** The names of the path's steps, joined by the separator; unnamed steps give their index. */
	public String join(final char separator) {
		final StringBuilder result = new StringBuilder();
		for (final MetaEntry entry : this) {
			// Steps with neither a name nor an index, those directly after a set, variant or
			// wrapper type, are skipped.
			if (entry.bytes == null && entry.index < 0)
				continue;
			if (result.length() > 0)
				result.append(separator);
			if (entry.bytes == null)
				result.append(entry.index);
			else
				result.append(entry.name);
		}
		return result.toString();
	}

	/**
	 * One decoded step: its type and the name bytes or index read just before that type code;
	 * bytes is null and index -1 when neither came before it. previousType is the type of the step
	 * before, DataType.Row for the first.
	 */
	public static class MetaEntry {
		public final DataType type;

		public final byte[] bytes;

		public final int index;

		public final DataType previousType;
		public final String name;

		private MetaEntry(final DataType type, final byte[] bytes, final int index, final DataType previousType) {
			this.type = type;
			this.bytes = bytes;
			this.index = index;
			this.previousType = previousType;
			// The name is decoded once as UTF-8 here so callers need not convert the bytes again.
			this.name = bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
		}

		public String toString() {
			final StringBuilder result = new StringBuilder();
			if (this.bytes == null) {
				result.append(this.index);
			} else {
				result.append(this.name);
			}
			result.append(':').append(this.type);
			return result.toString();
		}

		public boolean equals(final Object that) {
			if (!(that instanceof MetaEntry)) {
				return false;
			}
			final MetaEntry e = (MetaEntry) that;
			// Bytes are compared by content; name follows from them, and previousType takes no
			// part in equality.
			return (this.type == e.type) && (this.index == e.index) && (Arrays.equals(this.bytes, e.bytes));
		}

		@Override
		public int hashCode() {
			// Equal entries get equal hashes, since name is derived from bytes; the index is
			// bit-reversed before it is combined.
			return this.type.ordinal() ^ (Integer.reverse(this.index) | (this.bytes == null ? 0 : this.name.hashCode()));
		}
	}

	/**
	 * Walks the same states as formatBytes but stops at each type code, returning it together with
	 * the name or index that came before it.
	 */
	private static class MetaPathIterator implements Cloneable, Iterator<MetaEntry> {
		private final byte[] bytes;
		private int off;
		private int state;
		private DataType lastType;

		private MetaPathIterator(final MetaPath path, final MetaPathIterator i) {
			this.bytes = path.bytes;
			// With no source iterator it starts at offset 0 in the name state; with one it
			// continues from that iterator's offset, state and last type.
			this.off = (i == null ? 0 : i.off);
			this.state = (i == null ? 1 : i.state);
			this.lastType = (i == null ? DataType.Row : i.lastType);
		}

		private MetaPathIterator(final MetaPathIterator original) {
			this.bytes = original.bytes;
			this.off = original.off;
			this.state = original.state;
			this.lastType = original.lastType;
		}

		public boolean hasNext() {
			return this.off < this.bytes.length;
		}

		public MetaPathIterator copy() {
			return new MetaPathIterator(this);
		}

		public MetaPath.MetaEntry nextEntry() {
			if (this.off >= this.bytes.length) {
				throw new NoSuchElementException();
			}
			int index = -1;
			byte[] rowBytes = null;
			int rowType;
			while (this.off < this.bytes.length) {
				switch (this.state) {
				case 0:
					rowType = MetaPath.readVarInt(this.bytes, this.off);
					this.off += MetaPath.varIntLength(this.bytes, this.off);
					if ((rowType == DataType.LIST_TYPE) || (rowType == DataType.MAP_TYPE) || (rowType == DataType.TUPLE_TYPE)) {
						this.state = 2;
					} else if ((rowType == DataType.SET_TYPE) || (rowType == DataType.WRAPPER_P_TYPE) || (rowType == DataType.VARIANT_TYPE)
							|| (rowType == DataType.WRAPPER_H_TYPE)) {
						this.state = 0;
					} else {
						this.state = 1;
					}
					DataType type = DataType.values()[rowType];
					final MetaEntry e = new MetaEntry(type, rowBytes, index, this.lastType);
					// Remembered so the next entry can report this type as its previousType.
					this.lastType = type;
					return e;
				case 1:
					rowBytes = MetaPath.readBytes(this.bytes, this.off);
					this.off += MetaPath.lengthPrefixedSize(this.bytes, this.off);
					this.state = 0;
					break;
				case 2:
					index = MetaPath.readVarInt(this.bytes, this.off);
					this.off += MetaPath.varIntLength(this.bytes, this.off);
					this.state = 0;
				}
			}
			// Reached only when the bytes end after a name or an index with no type after it.
			throw new NoSuchElementException();
		}

		public void remove() {
			throw new UnsupportedOperationException("remove");
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			return copy();
		}

		@Override
		public MetaEntry next() {
			return nextEntry();
		}
	}

	/** The path in text form; see toString. */
	public String getPathText() {
		return toString();
	}

	/** The path's text, used as a key of option maps. */
	public String getKey() {
		return toString();
	}

	/** The name of the last named step, or null when no step is named. */
	public String getName() {
		String name = null;
		// Every step is scanned, so the name kept is that of the last named step.
		for (final MetaEntry entry : this) {
			if (entry.name != null)
				name = entry.name;
		}
		return name;
	}
}
