/*
 * A static toolkit for the driver's HTTP and JSON work. It reads streams and readers either up to
 * a limit or to their end, and it trims, splits, pads, quotes and percent-encodes text character
 * by character. It also builds Basic authorization values from session options and looks up nodes
 * in Jackson trees by slash-separated paths. The static initializer builds the shared lenient
 * ObjectMapper, the GMT zone and the percent-encoding table during class initialization. Many
 * public methods near the end are thin aliases of the core helpers above them, and the close
 * helpers swallow failures so they can be used in cleanup paths.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.apache.http.Header;
import org.apache.http.client.methods.AbstractExecutionAwareRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicHeader;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.type.Base64Codec;
import com.welrovo.jdbc.mongodb.phoenix.api.type.HexEncoder;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Wrapper;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;

public class StringUtils {
	/**
	 * A private constructor keeps the class static-only.
	 */
	private StringUtils() {}

	/**
	 * Has two modes. With a null or empty buf it reads to the end of the stream into an 8192-byte
	 * array that doubles when full. With a non-empty buf it reads at most buf.length bytes and
	 * then stops. Either way the result is trimmed to the bytes actually read; for example, a
	 * 100-byte buf and a stream of 40 bytes give a new 40-byte array. A null stream gives null.
	 */
	public static final byte[] readBytes(final InputStream stream, byte[] buf) throws IOException {
		if (stream == null) return null;
		final byte[] given = buf;
		int limit, off = 0;
		if (buf == null || buf.length == 0) {
			limit = Integer.MAX_VALUE;
			buf = new byte[8192];
		} else {
			limit = buf.length;
		}
		// The loop ends as soon as a read returns 0 or -1, or once a bounded read has filled the
		// caller's buffer.
		int nread = stream.read(buf);
		while (nread > 0 && off < limit) {
			off += nread;
			// Grows only in unbounded mode and only when the array is exactly full; for example,
			// after 8192 bytes the array becomes 16384 and the bytes read so far are copied over.
			if (buf.length == off && limit == Integer.MAX_VALUE) {
				final byte[] nb = buf;
				// (growth without limit)
				final long size = Math.min((long)nb.length << 1, 2147483639L);
				// The doubling is done in long arithmetic so it cannot wrap negative, and it is
				// capped at 2147483639 elements.
				buf = new byte[(int)size];
				System.arraycopy(nb, 0, buf, 0, off);
			}
			// In bounded mode a full buffer skips this read, so off equals limit and the loop
			// condition ends the loop without touching the stream again.
			if (off < buf.length) nread = stream.read(buf, off, buf.length - off);
		}
		// An empty caller array with nothing read is returned as is, instead of the internal
		// 8192-byte buffer.
		if (off == 0 && given != null && given.length == 0) return given;
		// A partially filled array is copied into one of exact length. A buffer that was filled
		// completely is returned itself, which may be the caller's own array.
		if (off < buf.length) {
			final byte[] nb = buf;
			buf = new byte[off];
			System.arraycopy(nb, 0, buf, 0, off);
		}
		return buf;
	}
	/**
	 * A limit of 0 means read to the end, starting with 8000 chars and doubling. A positive limit
	 * returns at most that many chars; for example, limit 5 on "hello world" gives "hello". The
	 * negative-limit check runs before the null check, so it throws even for a null reader.
	 */
	public static final String readString(final Reader reader, int limit) throws IOException {
		if (limit < 0) throw new IllegalArgumentException("'limit' cannot be negative");
		if (reader == null) return null;
		char[] buf = new char[limit == 0 ? 8000 : limit];
		int nread, off = 0;
		while ((nread = reader.read(buf, off, buf.length - off)) >= 0) {
			off += nread;
			// In bounded mode a full buffer ends reading. In unbounded mode the buffer grows
			// first, so the next read always has room.
			if (buf.length == off) {
				if (limit > 0) break;
				final char[] nb = buf;
				buf = new char[nb.length << 1];
				System.arraycopy(nb, 0, buf, 0, off);
			}
		}
		return new String(buf, 0, off);
	}
	public static final boolean stringEquals(final String o1, final String o2) {
		// A null-safe equality test: two nulls are equal, and null never equals a non-null value.
		return (o1 == o2) || (o1 != null && o1.equals(o2));
	}
	public static final boolean objectsEqual(final Object o1, final Object o2) {
		return (o1 == o2) || (o1 != null && o1.equals(o2));
	}
	public static final boolean isEmpty(final CharSequence str) {
		return str == null || str.length() == 0;
	}
	public static final boolean isEmptyChars(char[] str) {
		return str == null || str.length == 0;
	}
	public static final boolean isEmptyArray(Object[] arr) {
		return arr == null || arr.length == 0;
	}
	/**
	 * Every char at or below the space character (code 32) counts as blank, control characters
	 * included, and null is blank too.
	 */
	public static final boolean isBlank(final CharSequence cs) {
		if (cs == null) return true;
		for (int i = 0; i < cs.length(); i++) if (cs.charAt(i) > ' ') return false;
		return true;
	}
	public static final boolean isWhitespace(char ch) {
		// Only these four characters count; form feed and other Unicode spaces do not.
		return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r';
	}
	/**
	 * Returns the zero-based position of the field in data, split on sep, that equals token
	 * exactly. For example, data "a,b,,c" with token "c" gives 3, and an empty token on "a,,b"
	 * gives 1. The loop runs up to pos == data.length(), so a trailing empty field is also
	 * checked. A null token gives -1, and data must be non-null.
	 */
	public static final int indexOfToken(String data, CharSequence token, char sep) {
		if (token != null) for (int count = 0, pos = 0; pos <= data.length(); count++) {
			int next = data.indexOf(sep, pos);
			if (next == -1) next = data.length();
			if (regionMatches(data, pos, next, token)) return count;
			pos = next + 1;
		}
		return -1;
	}
	/**
	 * Compares seq1 from a up to b with the whole of seq2; a length difference fails before any
	 * char is compared.
	 */
	private static boolean regionMatches(CharSequence seq1, int a, int b, CharSequence seq2) {
		int alen = b - a;
		if (seq2.length() != alen) return false;
		for (int j = 0; alen-- > 0;)
			if (seq1.charAt(a++) != seq2.charAt(j++)) return false;
		return true;
	}
	/**
	 * nth counts from zero. For example, "a/b/c" with nth 1 gives "b": the first pass skips "a"
	 * and moves offset past the separator. A trailing separator yields a final empty segment, so
	 * "a/b/" with nth 2 gives "". An nth past the last segment gives null.
	 */
	public static final String getNthSegment(CharSequence path, int nth, char sep) {
		if (path == null) return null;
		if (nth < 0) throw new IndexOutOfBoundsException("count argument must be >0");
		int end;
		for (int offset = 0; nth >= 0 && offset <= path.length(); offset = end + 1, --nth) {
			int start;
			for (start = end = offset; end < path.length(); end++) {
				if (path.charAt(end) == sep) break;
			}
			if (nth == 0)
				return path.subSequence(start, end).toString();
		}
		return null;
	}
	/**
	 * Returns the index in chs of the first char that appears anywhere in s, or -1 if none does.
	 */
	public static int indexOfAnyChar(CharSequence chs, CharSequence s) {
		int cl = chs.length();
		int sl = s.length();
		for (int i = 0; i < cl; i++) {
			char ch = chs.charAt(i);
			for (int j = 0; j < sl; j++) {
				if (ch == s.charAt(j)) return i;
			}
		}
		return -1;
	}
	/**
	 * Keeps only the chars found in chars. When every char is kept, the input's own toString is
	 * returned instead of a copy.
	 */
	public static final String retainChars(CharSequence str, String chars) {
		if (str == null) return null;
		if (str.length() == 0) return "";
		char[] removed = new char[str.length()];
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			if (chars.indexOf(str.charAt(i)) > -1) removed[count++] = str.charAt(i);
		}
		if (count == 0) return "";
		if (count == str.length()) return str.toString();
		return new String(removed, 0, count);
	}
	/**
	 * The mirror of retainChars: it drops the chars found in chars, so "a-b-c" with "-" gives
	 * "abc".
	 */
	public static final String removeChars(CharSequence str, String chars) {
		if (str == null) return null;
		if (str.length() == 0) return "";
		char[] removed = new char[str.length()];
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			if (chars.indexOf(str.charAt(i)) == -1) removed[count++] = str.charAt(i);
		}
		if (count == 0) return "";
		if (count == str.length()) return str.toString();
		return new String(removed, 0, count);
	}
	/**
	 * Removes every occurrence of the char, not only at the ends.
	 */
	public static final String removeChar(CharSequence str, char chars) {
		if (str == null) return null;
		if (str.length() == 0) return "";
		char[] removed = new char[str.length()];
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) != chars) removed[count++] = str.charAt(i);
		}
		if (count == 0) return "";
		if (count == str.length()) return str.toString();
		return new String(removed, 0, count);
	}
	public static final byte[] getBytes3(CharSequence key) {
		// Always encodes as UTF-8; a null key throws.
		return key.toString().getBytes(UTF8);
	}
	public static final String toUtf8String(final ByteArrayOutputStream boas) {
		try {
			// The charset-name overload declares UnsupportedEncodingException, so the fallback
			// decodes the same bytes with the UTF-8 Charset constant.
			return boas.toString("UTF-8");
		} catch (UnsupportedEncodingException ex) {
			return new String(boas.toByteArray(), UTF8);
		}
	}
	public static final String bytesToString(final byte[] bytes) {
		return new String(bytes, UTF8);
	}
	/**
	 * Renders bytes as readable text. A backslash is doubled, CR, LF and tab become \r, \n and \t,
	 * and any other byte below 32 or at 127 and above becomes a backslash plus two uppercase hex
	 * digits, so 0x07 gives \07 and 0xFF gives \FF. A maxdisplay of 0 or less shows everything.
	 * When bytes are cut off, "..." is appended, so "abc" with maxdisplay 2 gives "ab...".
	 */
	final static String escapeBytes(final byte[] bytes, int maxdisplay) {
		if (maxdisplay <= 0) maxdisplay = bytes.length;
		StringBuilder builder = new StringBuilder(maxdisplay);
		final int shown = Math.min(maxdisplay, bytes.length);
		for (int i = 0; i < shown; i++) {
			int byteChar = bytes[i] & 0xff;
			switch(byteChar) {
				case '\\':
					builder.append("\\\\");
					break;
				case '\r':
					builder.append("\\r");
					break;
				case '\n':
					builder.append("\\n");
					break;
				case '\t':
					builder.append("\\t");
					break;
				default: {
					if (byteChar < 32 || byteChar >= 127) {
						builder.append('\\');
						builder.append("0123456789ABCDEF".charAt((byteChar & 0xf0) >> 4));
						builder.append("0123456789ABCDEF".charAt((byteChar & 0x0f)));
					} else {
						builder.append((char)byteChar);
					}
					break;
				}
			}
		}
		if (maxdisplay < bytes.length) {
			builder.append("...");
		}
		return builder.toString();
	}
	public static final String basicAuthValue(final CharSequence userPassword) {
		// The credentials are Base64-encoded from their UTF-8 bytes, after the "Basic " scheme
		// prefix.
		return "Basic " + Base64Codec.encode(getBytes3(userPassword));
	}
	/**
	 * Reads the "User" and "Password" options of the session. The colon is always present, so a
	 * missing user gives ":password" and a missing password gives "user:". The password chars are
	 * appended straight into the builder.
	 */
	public static final String buildBasicAuth(final AbstractPhoenixSession session) {
		final ConfigOptions opts = session.getOptions();
		StringBuilder builder = new StringBuilder();

		final String user = opts.getString("User");
		if (user != null) builder.append(user);
		builder.append(':');

		final char[] pass = opts.getSecret("Password");
		if (pass != null && pass.length > 0) builder.append(pass);
		return basicAuthValue(builder);
	}
	public static String[] splitString(final CharSequence str, final char separatorChar) {
		// Splits on every separator and keeps empty items, so "a,,b" gives three items: "a", "",
		// "b".
		return split(str, 0, separatorChar, -1, false);
	}
	/**
	 * Splits a {@link CharSequence} on a single character, like <code>String.split(regex, -1)</code>
	 * with a literal separator.
	 *
	 * <p><strong>Performs no escaping.</strong>
	 *
	 * @param str String to split.
	 * @param pos Offset in <code>str</code> at which splitting starts.
	 * @param separatorChar Character to split on.
	 * @param max Maximum number of items returned, where
	 * <ul><li>-1 indicates all possible occurrences</li>
	 * <li>0 or 1 indicates a single item is in the returned array (therefore no splitting)</li>
	 * <li>2 indicates at most 2 items are returned (split on the first occurrence, etc.)</li></ul>
	 * @param trimNewLineSeparator If set, empty items are left out.
	 * @return String array of the split items.
	 */
	/** Same as splitString. */
	public static String[] split(final CharSequence str, final char separatorChar) {
		return splitString(str, separatorChar);
	}
	/**
	 * A max of -1 first counts the separators from pos to size the array exactly. Any max below 1
	 * is raised to 1.
	 */
	public static String[] split(final CharSequence str, int pos, final char separatorChar, int max, boolean trimNewLineSeparator) {
		int count = 1;
		if (max == -1) {
			for (int i = pos; i < str.length(); i++) {
				if (str.charAt(i) == separatorChar) ++count;
			}
			max = count;
		}
		max = Math.max(1, max);

		int f = pos;
		count = 0;
		String[] parts = new String[max];
		// The loop goes one step past the end and treats that position as a separator, so the last
		// item is always flushed.
		for (; pos <= str.length(); pos++) {
			char ch = pos == str.length() ? separatorChar : str.charAt(pos);
			// The count + 1 < max test keeps the last slot for the rest of the text. With "a,b,c"
			// and max 2, the first comma yields "a", the second comma is passed over, and the end
			// yields "b,c".
			if (ch == separatorChar && (count + 1 < max || pos == str.length())) {
				// When trimNewLineSeparator is set, an empty item (f >= pos) is skipped, so "a,,b"
				// gives "a" and "b".
				if (!(trimNewLineSeparator && f >= pos))
					parts[count++] = str.subSequence(f, pos).toString();
				f = pos;
				++f;
			}
		}
		// Skipped items or a max larger than the number of items leave slots unused, so the filled
		// part is copied into an array of exact length.
		if (parts.length == count) return parts;
		String[] carr = new String[count];
		System.arraycopy(parts, 0, carr, 0, carr.length);
		return carr;
	}
	/**
	 * Null entries are skipped without adding a separator, so {"a", null, "b"} with '/' gives
	 * "a/b". A null array gives null.
	 */
	public static final String join(String[] pairs, char sep) {
		if (pairs == null) return null;
		boolean t = false;
		StringBuilder builder = new StringBuilder();
		for (String pair : pairs) {
			if (pair == null)
				continue;
			if (t) builder.append(sep);
			builder.append(pair);
			t = true;
		}
		return builder.toString();
	}
	private static int indexOfCharFrom(final CharSequence str, final char ch, final int offset) {
		for (int i = offset; i < str.length(); i++) {
			if (str.charAt(i) == ch) return i;
		}
		return -1;
	}
	public static String repeatChar(int count, char character) {
		// A negative count is treated as 0; counts of 0, 1 and 2 are built without a fill loop.
		int sb_optimizations = Math.max(0, count);
		switch(sb_optimizations) {
			case 0:
				return "";
			case 1:
				return Character.toString(character);
			case 2:
				return String.valueOf(new char[]{character, character});
			default:
				char[] string = new char[sb_optimizations];
				Arrays.fill(string, character);
				return String.valueOf(string);
		}
	}
	/**
	 * A negative count gives "" and a count of 1 returns the pattern itself.
	 */
	public static String repeatString(int count, CharSequence pattern) {
		final int sb_optimizations = Math.max(0, count);
		switch(sb_optimizations) {
			case 0:
				return "";
			case 1:
				return pattern.toString();
			default:
				int len = pattern.length();
				if (len == 1) return repeatChar(sb_optimizations, pattern.charAt(0));
				char[] string = new char[sb_optimizations * len];
				// Fills column by column: char p of the pattern goes to every index q * len + p,
				// so "ab" repeated 3 times gives "ababab".
				for (int p = 0; p < len; p++) {
					char ch = pattern.charAt(p);
					for (int q = 0; q < sb_optimizations; q++) {
						string[ q * len + p] = ch;
					}
				}
				return String.valueOf(string);
		}
	}
	/**
	 * Strips the char from both ends, and the start < end guards stop the two scans from crossing.
	 * For example, "//a//" with '/' gives "a", and "///" gives "". When nothing is trimmed, the
	 * input's toString is returned.
	 */
	public static String trimChar(final CharSequence input, final char skip) {
		if (input == null) return null;
		int start = 0, end = input.length();
		while (start < end && input.charAt(start) == skip) ++start;
		while (start < end && input.charAt(end - 1) == skip) --end;
		if (start <= 0 && end >= input.length()) return input.toString();
		return input.subSequence(start, end).toString();
	}
	public static String stripLeadingChar(final CharSequence input, final char leading) {
		if (input == null) return null;
		int end = input.length();
		int start = 0;
		while (start < end && input.charAt(start) == leading) ++start;
		return (start > 0) ? input.subSequence(start, end).toString() : input.toString();
	}
	/**
	 * Strips any leading char that appears in leading, so "--+x" with "+-" gives "x". Sets of
	 * length 0 and 1 take shortcuts.
	 */
	public static String stripLeadingAny(final CharSequence input, final CharSequence leading) {
		if (input == null) return null;
		switch (leading.length()) {
			case 0:
				return input.toString();
			case 1:
				return stripLeadingChar(input, leading.charAt(0));
		}
		int start = 0;
		while (start < input.length() && charIndex(leading, input.charAt(start)) > -1) start++;
		return (start > 0) ? input.subSequence(start, input.length()).toString() : input.toString();
	}
	public static String stripTrailingChar(final CharSequence input, final char trailing) {
		if (input == null) return null;
		int end = input.length(), start = end;
		while (end > 0 && input.charAt(end - 1) == trailing) --end;
		// end below start means at least one trailing char was dropped; otherwise the input is
		// returned unchanged.
		return (end < start) ? input.subSequence(0, end).toString() : input.toString();
	}
	/**
	 * The trailing counterpart of stripLeadingAny, with the same shortcuts for sets of length 0
	 * and 1.
	 */
	public static String stripTrailingAny(final CharSequence input, final CharSequence trailing) {
		if (input == null) return null;
		switch (trailing.length()) {
			case 0:
				return input.toString();
			case 1:
				return stripTrailingChar(input, trailing.charAt(0));
		}
		int end = input.length(), start = end;
		while (end > 0 && charIndex(trailing, input.charAt(end - 1)) > -1) --end;
		return (end < start) ? input.subSequence(0, end).toString() : input.toString();
	}
	public static int charIndex(final CharSequence seq, char find) {
		for (int i = 0; i < seq.length(); i++) {
			if (seq.charAt(i) == find) return i;
		}
		return -1;
	}
	/**
	 * Pads on the left to exactly size chars, so "7" with size 3 and '0' gives "007". A longer
	 * item is cut to its leftmost size chars, so "12345" with size 3 gives "123". A null item
	 * gives size copies of with.
	 */
	public static String padLeft(String item, int size, char with) {
		if (item != null && item.length() == size) return item;
		if (item != null && item.length() > size) {
			return item.substring(0, size);
		}
		char[] result = new char[size];
		int i = (item == null) ? result.length : result.length - item.length();
		while (i > 0) result[--i] = with;
		if (item != null) item.getChars(0, item.length(), result, result.length - item.length());
		return new String(result);
	}
	/**
	 * Pads on the right, so "7" with size 3 and ' ' gives "7  ". Truncation and null handling
	 * match padLeft.
	 */
	public static String padRight(String item, int size, char with) {
		if (item != null && item.length() == size) return item;
		if (item != null && item.length() > size) {
			return item.substring(0, size);
		}
		char[] result = new char[size];
		if (item != null) item.getChars(0, item.length(), result, 0);
		int i = (item == null) ? 0 : item.length();
		while (i < result.length) result[i++] = with;
		return new String(result);
	}
	/**
	 * Encodes the UTF-8 bytes. Every byte not cleared in ENCODE_TABLE becomes '%' and two
	 * HEX_CHARS digits, so a space (0x20) becomes '%' followed by the HEX_CHARS entries for 2 and
	 * 0. The output array is sized for three chars per byte, the worst case.
	 */
	public static final String percentEncode(final CharSequence s) {
		final byte[] arr = getBytes3(s);
		final char[] enc = new char[arr.length * 3];
		int delta = 0;
		for (byte b : arr) {
			// The & 0xff maps negative (non-ASCII) bytes into 128 to 255, and all of those stay
			// marked for encoding. Only ASCII letters, digits and - _ . ~ reach the plain (char)
			// cast below, so the cast gives the same character.
			if (ENCODE_TABLE[b & 0xff]) {
				enc[delta++] = '%';
				enc[delta++] = HexEncoder.HEX_CHARS[(b & 0xf0) >> 4];
				enc[delta++] = HexEncoder.HEX_CHARS[b & 0x0f];
			}
			else enc[delta++] = (char)b;
		}
		return new String(enc, 0, delta);
	}
	/**
	 * Swallows only IOException; a runtime exception from close still propagates.
	 */
	public static final void closeQuietly(final Closeable closeable) {
		try {
			if (closeable != null) closeable.close();
		} catch (IOException ignored) {}
	}
	/**
	 * Swallows any Throwable from reset, so it can run in finally blocks.
	 */
	public static final void resetQuietly(final AbstractExecutionAwareRequest req) {
		try {
			if (req != null) req.reset();
		} catch (Throwable ignored) {}
	}
	/**
	 * Checks ResultSet, then Statement, then Connection, and closes by the first type that
	 * matches. Any other Wrapper is left alone, and every failure is swallowed.
	 */
	public static final void closeJdbc(final Wrapper closeable) {
		if (closeable == null) return;
		try {
			if (closeable instanceof ResultSet)
				((ResultSet)closeable).close();
			else if (closeable instanceof Statement)
				((Statement)closeable).close();
			else if (closeable instanceof Connection)
				((Connection)closeable).close();
		} catch (Throwable ignored) {}
	}
	/**
	 * Walks the path with no case-insensitive fallback. A missing node or JSON null gives null;
	 * other nodes give Jackson's asText, so a number 5 gives "5".
	 */
	public static final String getString(final JsonNode json, final String nodeName) {
		final JsonNode node = findNode(null, json, nodeName, false);
		return (node != null && !node.isNull()) ? node.asText() : null;
	}
	public static final Long getLong(final JsonNode json, final String nodeName) {
		final JsonNode node = findNode(null, json, nodeName, false);
		// A node that does not convert gives 0 from Jackson's asLong, not null.
		return (node != null && !node.isNull()) ? Long.valueOf(node.asLong()) : null;
	}
	public static final JsonNode getNode(final JsonNode json, final String nodeName) {
		return findNode(null, json, nodeName, false);
	}
	/**
	 * Starts at the top of the stack, so ".." can step back to lower entries; an empty stack
	 * throws from peek.
	 */
	public static final JsonNode findNodeOnStack(final Stack<JsonNode> rootStack, final String path) {
		return findNode(rootStack, rootStack.peek(), path, false);
	}
	/**
	 * Walks path elements separated by '/', after stripping one leading '/'. An empty path or a
	 * null start node returns the start node itself. With a stack, ".." moves to the stack entry
	 * below the current one rather than to a JSON parent: for a stack [root, child] and path
	 * "../x", si goes from 1 to 0 and "x" is looked up in root. Stepping below index 0 gives null.
	 */
	public static final JsonNode findNode(final Stack<JsonNode> rootStack, final JsonNode untypedInNode, String path, final boolean forConversion) {
		if (path != null && path.length() > 0 && path.charAt(0) == '/') path = path.substring(1);
		if (path == null || path.length() == 0 || untypedInNode == null) return untypedInNode;
		int si = (rootStack == null) ? -1 : rootStack.size() - 1;
		JsonNode untypedNode = untypedInNode;
		while (path != null) {
			int s = path.indexOf('/');
			final String element = path.substring(0, s == -1 ? path.length() : s);
			path = s == -1 ? null : path.substring(s + 1);
			if (rootStack != null && element.equals("..")) {
				if (si <= 0) return null;
				untypedNode = rootStack.get(--si);
				continue;
			} else if (untypedNode == null) {
				return null;
			} else if (path == null && untypedNode.isValueNode()) {
				return untypedNode;
			}
			// Array elements are parsed as unsigned ints. A non-numeric element gives -1, which
			// Jackson's get treats as out of range and answers null, so the walk then ends in
			// null.
			if (untypedNode.isArray()) {
				int index = parseUnsignedInt(element);
				untypedNode = untypedNode.get(index);
				continue;
			} else if (untypedNode.isObject()) {
				ObjectNode objNode = (ObjectNode)untypedNode;
				untypedNode = objNode.get(element);
				// case-insensitive fallback: the matched key is stored again in lower case
				if (untypedNode == null && forConversion && objNode.size() > 0) {
					String lowercase = element.toLowerCase();
					for (Iterator<Map.Entry<String, JsonNode>> dit = objNode.fields(); dit.hasNext(); ) {
						Map.Entry<String, JsonNode> entry = dit.next();
						String objKey = entry.getKey();
						if (objKey.toLowerCase().equals(lowercase)) {
							untypedNode = entry.getValue();
							if (untypedNode != null) {
								objNode.remove(objKey);
								objNode.set(objKey.toLowerCase(), untypedNode);
							}
							break;
						}
					}
				}
				continue;
			} else if (element.equals(".")) {
				continue;
			} else if (untypedNode.isNull()) {
				;
			} else {
				// Any other value node reached before the last element stops the walk, and that
				// value node is returned; a text node with path "a/b" returns the text node.
				break;
			}
			return null;
		}
		return untypedNode;
	}
	/**
	 * Accepts only ASCII digits, so "42" gives 42. Null, a sign or any other char gives -1, and an
	 * empty string gives 0.
	 */
	public static final int parseUnsignedInt(CharSequence str) {
		if (str == null) return -1;
		int result = 0;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c < 48 || c > 57) {
				return -1;
			}
			int x = c - 48;
			result = result * 10 + x;
		}
		return result;
	}
	/**
	 * Skips loopback interfaces and interfaces that are down, and returns the raw address bytes as
	 * hex. With a null preference, the first address of either family is returned. True returns
	 * the first IPv6 address and falls back to the IPv4 one. False returns the first IPv4 address
	 * and falls back to the IPv6 one. A SocketException or no address gives null.
	 */
	public static String localIpAddress(final Boolean ipv6Preference) {
		byte[] ipv4 = null, ipv6 = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				if (intf.isLoopback() || !intf.isUp()) continue;
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (ipv4 == null && (inetAddress instanceof Inet4Address)) {
						ipv4 = inetAddress.getAddress();
						if (ipv6Preference == null || !ipv6Preference)
							return HexEncoder.bytesToHex(ipv4);
					}
					if (ipv6 == null && (inetAddress instanceof Inet6Address)) {
						ipv6 = inetAddress.getAddress();
						// When IPv4 is preferred, the IPv6 address is only kept as the fallback
						// and the scan goes on.
						if (ipv6Preference != null && !ipv6Preference)
							continue;
						return HexEncoder.bytesToHex(ipv6);
					}
				}
			}
		} catch (SocketException ex) {
			return null;
		}
		// Reached only when the preferred family was not found; whichever address was kept is
		// returned, or null if none was.
		return (ipv4 == null && ipv6 == null) ? null : HexEncoder.bytesToHex(ipv4 == null ? ipv6 : ipv4);
	}
	/**
	 * Matches with equals and finds a null entry for a null value; a null array throws.
	 */
	public static int indexOfElement(final Object[] array, final Object value) {
		int i = 0;
		for (Object v : array) {
			if (v == null) {
				if (value == null) return i;
			} else if (v.equals(value)) {
				return i;
			}
			++i;
		}
		return -1;
	}
	/**
	 * Character.isDigit also accepts non-ASCII Unicode digits, and Character.digit converts them.
	 * The check stops early once the value passes 32767, so "32768" gives -1. A null input, a sign
	 * or any other char also gives -1, and an empty string gives 0.
	 */
	public static short parseShort(final String value) {
		if (value == null) return -1;
		int result = 0;
		for (int i = 0; i < value.length(); i++) {
			int codePoint = value.codePointAt(i);
			if (!Character.isDigit(codePoint)) {
				return -1;
			}
			result = 10 * result + Character.digit(codePoint, 10);
			if (result > Short.MAX_VALUE) {
				return -1;
			}
		}
		return (short)result;
	}
	/**
	 * Quotes a text string if necessary. The following procedure is performed:
	 * <ul>
	 *     <li>If <code>s</code> is quoted already (single or double), the input is returned</li>
	 *     <li>The input scanned for any <em>reserved</em> characters; <code>; = " '</code></li>
	 *     <li>If no reserved characters are found, the input is returned</li>
	 *     <li>Single quotes are used to enclose the input, and the entire is also returned</li>
	 * </ul>
	 */
	public static String quoteIfNeeded(final String s){
		return quoteIfNeeded(s, SINGLE_QUOTE);
	}
	/**
	 * Quotes a text string if necessary. The following procedure is performed:
	 * <ul>
	 *     <li>If <code>s</code> is quoted already (single or double), the input is returned</li>
	 *     <li>The input scanned for any <em>reserved</em> characters; <code>; = " '</code></li>
	 *     <li>If no reserved characters are found, the input is returned</li>
	 *     <li>Quotations using <code>quoteChr</code> are used to enclose the input, and the entire is also returned.</li>
	 * </ul>
	 * For quoting purposes, <code>quoteChar</code> must be either a double or single quotation mark.
	 * @throws IllegalArgumentException if <code>quoteChar</code> is not a quote
	 */
	public static String quoteIfNeeded(String s, final char quoteChar) {
		// The quote char is checked before s is read, so a bad quote char throws even when no
		// quoting would be needed.
		if (quoteChar != SINGLE_QUOTE && quoteChar != '"') {
			throw new IllegalArgumentException("Invalid quoting character");
		}
		if (needsQuoting(s)) {
			return quoteEscaped(s, quoteChar);
		}
		return s;
	}
	/**
	 * Quotes a String using single quotes, escaping any single quotes inside <code>s</code>
	 */
	public static String quoteSingle(final String s) {
		return quoteEscaped(s, SINGLE_QUOTE);
	}
	/**
	 * Quotes a String, surrounding with <code>quoteChar</code> and escaping any <code>quoteChar</code>
	 * with repetitions.
	 */
	public static String quoteEscaped(final String s, final char quoteChar) {
		// For example, "it's" with a single quote gives 'it''s'.
		StringBuilder builder = new StringBuilder().append(quoteChar);
		for (int i = 0, len = s.length(); i < len; i++) {
			final char chr = s.charAt(i);
			if (chr == quoteChar) builder.append(quoteChar).append(quoteChar);
			else builder.append(chr);
		}
		builder.append(quoteChar);
		return builder.toString();
	}
	/**
	 * An already quoted value is returned as is even when it holds reserved chars inside, so 'a;b'
	 * needs no quoting. A null s throws.
	 */
	public static boolean needsQuoting(final String s) {
		if (isQuoted(s)) return false;
		for (int i = 0, len = s.length(); i < len; i++) {
			switch(s.charAt(i)) {
				case ';':
				case '=':
				case '"':
				case '\'':
					return true;
				default:
			}
		}
		return false;
	}
	/**
	 * Needs at least two chars with the same quote at both ends; "\"x'" is not quoted. The chars
	 * in between are not checked for escaping.
	 */
	public static boolean isQuoted(final String s) {
		final String QUOTE_CHARS = "\"'";
		if (s.length() >= 2) {
			final char c = s.charAt(0);
			if (QUOTE_CHARS.indexOf(c) == -1) return false;
			return s.charAt(s.length() - 1) == c;
		}
		return false;
	}
	/**
	 * Strips off the enclosing quotes and unescapes other quotes, singe or dual,
	 * of the same type as the enclosure.
	 */
	public static String unquote(String s) {
		// For example, 'it''s' gives it's. A lone quote char is left alone because len must exceed
		// 1, and an empty s throws from charAt(0).
		final String QUOTE_CHARS = "'\"";
		int len = s.length();
		char c = s.charAt(0);
		if (len > 1 && c == s.charAt(len - 1) && QUOTE_CHARS.indexOf(c) != -1) {
			s = s.substring(1, len - 1).replace(Character.toString(c) + c, Character.toString(c));
		}
		return s;
	}

	public static final char SINGLE_QUOTE = '\'';

	/**
	 * The name of the HTTP header that carries the value from basicAuthValue.
	 */
	public static final String AUTHORIZATION = "Authorization";

	/**
	 * Created in the static block below. It allows comments and unquoted field names, and it
	 * builds decimal nodes with exact BigDecimals so parsed values keep their scale.
	 */
	public static final ObjectMapper JSON_MAPPER;

	public static final TimeZone GMT_ZONE;

	public static final Charset UTF8 = StandardCharsets.UTF_8;
	public static final Charset UTF16_BE = StandardCharsets.UTF_16BE;

	/**
	 * Each content type carries a UTF-8 charset parameter, and the Content-Type headers below take
	 * it from their toString.
	 */
	public static final ContentType FORM_CONTENT_TYPE = ContentType.create(ContentType.APPLICATION_FORM_URLENCODED.getMimeType(), UTF8);
	public static final ContentType XML_CONTENT_TYPE = ContentType.create("application/xml", UTF8);
	public static final ContentType YAML_CONTENT_TYPE = ContentType.create("application/yaml", UTF8);
	public static final ContentType TEXT_CONTENT_TYPE = ContentType.create("text/plain", UTF8);
	public static final ContentType CSV_CONTENT_TYPE = ContentType.create("text/csv", UTF8);

	public static final Header ACCEPT_CHARSET_HEADER = new BasicHeader("Accept-Charset", "UTF-8");
	public static final Header ACCEPT_XML_HEADER = new BasicHeader("Accept", ContentType.APPLICATION_XML.getMimeType());
	public static final Header ACCEPT_JSON_HEADER = new BasicHeader("Accept", ContentType.APPLICATION_JSON.getMimeType());
	/**
	 * Asks for JSON first, with XML and CSV at a lower weight of 0.5.
	 */
	public static final Header ACCEPT_MULTI_HEADER = new BasicHeader("Accept", "application/json;q=1.0,application/xml;q=0.5,text/csv;q=0.5");
	public static final Header CONTENT_TYPE_XML_HEADER = new BasicHeader("Content-Type", XML_CONTENT_TYPE.toString());
	public static final Header CONTENT_TYPE_JSON_HEADER = new BasicHeader("Content-Type", ContentType.APPLICATION_JSON.toString());
	public static final Header CONTENT_TYPE_YAML_HEADER = new BasicHeader("Content-Type", YAML_CONTENT_TYPE.toString());
	public static final Header CONTENT_TYPE_TEXT_HEADER = new BasicHeader("Content-Type", TEXT_CONTENT_TYPE.toString());
	public static final Header CONTENT_TYPE_CSV_HEADER = new BasicHeader("Content-Type", CSV_CONTENT_TYPE.toString());

	public static final int PERMANENT_REDIRECT = 308;
	public static final int TOO_MANY_REQUESTS = 429;
	public final static int CUSTOM_STATUS_433 = 433;
	/**
	 * 900 lies outside the standard HTTP status range; the system and unknown error codes share
	 * this value through the chain below.
	 */
	public final static int BUSINESS_ERROR_CODE = 900;
	public static final int SYSTEM_ERROR_CODE = BUSINESS_ERROR_CODE;
	public static final int UNKNOWN_ERROR_CODE = SYSTEM_ERROR_CODE;

	private final static boolean[] ENCODE_TABLE;
	static {
		final JsonFactory factory = new JsonFactory();
		factory.enable(JsonParser.Feature.ALLOW_COMMENTS);
		factory.enable(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES);
		JSON_MAPPER = new ObjectMapper(factory);
		JSON_MAPPER.setNodeFactory(JsonNodeFactory.withExactBigDecimals(true));

		GMT_ZONE = TimeZone.getTimeZone("GMT");
		ENCODE_TABLE = new boolean[256];

		// Starts with every byte marked for encoding and then clears the unreserved ones.
		Arrays.fill(ENCODE_TABLE, true);
		for (int i = '0'; i <= '9'; i++) ENCODE_TABLE[i] = false;
		// The chained assignment also clears the lower-case letter: for i = 'C', i - 'A' + 'a' is
		// the index of 'c'.
		for (int i = 'A'; i <= 'Z'; i++) ENCODE_TABLE[i] = ENCODE_TABLE[i - 'A' + 'a'] = false;

		ENCODE_TABLE['-'] = false;
		ENCODE_TABLE['_'] = false;
		ENCODE_TABLE['.'] = false;
		ENCODE_TABLE['~'] = false;
	}


	/**
	 * These charset and zone fields are aliases of UTF8 and UTC_ZONE.
	 */
	public static final Charset CHARSET = UTF8;
	public static final Charset DEFAULT_CHARSET = UTF8;
	public static final Charset ENCODING = UTF8;
	public static final TimeZone UTC_ZONE = TimeZone.getTimeZone("UTC");
	public static final TimeZone UTC = UTC_ZONE;
	public static final TimeZone DEFAULT_TIME_ZONE = UTC_ZONE;
	/** Header sent with every request of the driver. */
	public static final Header COMMON_HEADER = ACCEPT_CHARSET_HEADER;
	/** Header marking a programmatic (non-browser) request. */
	public static final Header REQUESTOR_HEADER = new BasicHeader("X-Requested-With", "XMLHttpRequest");
	/** The header of a locally served response. */
	public static final Header DEFAULT_HEADER = CONTENT_TYPE_JSON_HEADER;

	/** True for null or empty text. */
	public static final boolean c(final String str) {
		return isEmpty(str);
	}

	/**
	 * A null-or-empty alias of isEmpty.
	 */
	public static final boolean isNullOrEmpty(final String str) {
		return isEmpty(str);
	}

	public static final boolean areEqual(final Object o1, final Object o2) {
		return objectsEqual(o1, o2);
	}

	public static final boolean equalsText(final String s1, final String s2) {
		return stringEquals(s1, s2);
	}

	/** True for "yes", "on", "enabled" and "y", in any case; false for null. */
	public static final boolean isEnabled(final String value) {
		// The value is trimmed first, so " ON " is enabled while "true" and "1" are not.
		if (value == null)
			return false;
		final String v = value.trim();
		return v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on") || v.equalsIgnoreCase("enabled")
				|| v.equalsIgnoreCase("y");
	}

	/** Base64 of the UTF-8 bytes of the text. */
	public static final String base64Encode(final CharSequence text) {
		return Base64Codec.encode(getBytes3(text));
	}

	/** The value of a Basic Authorization header for "user:password". */
	public static final String basicAuthHeader(final CharSequence userPassword) {
		return basicAuthValue(userPassword);
	}

	public static final String encodeCredentials(final CharSequence userPassword) {
		return basicAuthValue(userPassword);
	}

	public static final byte[] toBytes(final CharSequence text) {
		return getBytes3(text);
	}

	public static final byte[] toUtf8Bytes(final CharSequence text) {
		return getBytes3(text);
	}

	/** Reads the stream to its end (or fills buf when given); see readBytes. */
	public static final byte[] readAll(final InputStream stream, byte[] buf) throws IOException {
		return readBytes(stream, buf);
	}

	public static final String readAll(final Reader reader, int limit) throws IOException {
		return readString(reader, limit);
	}

	public static final byte[] readAllBytes(final InputStream stream, byte[] buf) throws IOException {
		return readBytes(stream, buf);
	}

	public static final byte[] readFully(final InputStream stream, byte[] buf) throws IOException {
		return readBytes(stream, buf);
	}

	/** Reads at most buf.length bytes; the result is trimmed to the bytes read. */
	public static final byte[] readInto(final InputStream stream, byte[] buf) throws IOException {
		return readBytes(stream, buf);
	}

	/** Releases the connection of a request that is done with. */
	public static final void releaseRequest(final AbstractExecutionAwareRequest request) {
		// A plain request base releases its pooled connection; any other request is only reset,
		// with failures swallowed.
		if (request instanceof org.apache.http.client.methods.HttpRequestBase)
			((org.apache.http.client.methods.HttpRequestBase) request).releaseConnection();
		else
			resetQuietly(request);
	}

	public static final String repeat(int count, char character) {
		return repeatChar(count, character);
	}

	/**
	 * Pads on the left, like padLeft, after turning the sequence into a String.
	 */
	public static final String pad(final CharSequence item, int size, char with) {
		return padLeft(item == null ? null : item.toString(), size, with);
	}

	public static final String rightPad(final String item, int size, char with) {
		return padRight(item, size, with);
	}

	/**
	 * Removes every occurrence anywhere in the text, unlike stripLeading and stripTrailing, which
	 * only touch the ends.
	 */
	public static final String stripChar(final String input, final char c) {
		return removeChar(input, c);
	}

	public static final String stripLeading(final String input, final char c) {
		return stripLeadingChar(input, c);
	}

	public static final String trimLeading(final String input, final char c) {
		return stripLeadingChar(input, c);
	}

	public static final String stripTrailing(final String input, final char c) {
		return stripTrailingChar(input, c);
	}

	public static final String trim(final String input, final char c) {
		return trimChar(input, c);
	}

	/** Lenient int: null, empty or malformed text gives 0. */
	public static final int toInt(final String value) {
		// Surrounding whitespace is trimmed, and overflowing text such as "2147483648" also gives
		// 0.
		if (value == null)
			return 0;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** This machine's IP address; see localIpAddress. */
	public static final String getLocalAddress(final Boolean ipv6Preference) {
		return localIpAddress(ipv6Preference);
	}

	/**
	 * The node at a JSON pointer ("/a/b/0"), or null when the path does not start with '/' or
	 * leads nowhere.
	 */
	public static final JsonNode getByPath(final JsonNode root, final String path) {
		// Uses Jackson's pointer lookup, so unlike findNode it knows no ".." steps and no case
		// folding.
		if (root == null || path == null || !path.startsWith("/"))
			return null;
		final JsonNode node = root.at(path);
		// Jackson answers a path that leads nowhere with a missing node rather than null, so it is
		// turned into null here.
		return node.isMissingNode() ? null : node;
	}

	/**
	 * A connection string value can be written as is when it is not empty, has no separator,
	 * quote or braces and no leading or trailing blanks.
	 */
	public static final boolean isSafeValue(final String value) {
		// Whitespace follows Character.isWhitespace. A value such as "a;b" or " a" must be
		// escaped.
		if (value == null || value.isEmpty())
			return false;
		if (Character.isWhitespace(value.charAt(0)) || Character.isWhitespace(value.charAt(value.length() - 1)))
			return false;
		return indexOfAnyChar(value, ";=\"{}") < 0;
	}

	/** The value in double quotes, with embedded double quotes doubled. */
	public static final String escapeValue(final String value) {
		// A null value becomes a pair of double quotes.
		return quoteEscaped(value == null ? "" : value, '"');
	}

	/**
	 * An SQL identifier as stored: a double-quoted name loses its quotes and keeps its case,
	 * any other name is upper-cased. Null stays null.
	 */
	public static final String normalizeName(final String name) {
		// The name is trimmed first. For example, "\"My\"\"Col\"" gives My"Col and abc gives ABC.
		if (name == null)
			return null;
		final String n = name.trim();
		if (n.length() >= 2 && n.charAt(0) == '"' && n.charAt(n.length() - 1) == '"')
			return n.substring(1, n.length() - 1).replace("\"\"", "\"");
		return n.toUpperCase();
	}

	/** The text of a member of a JSON object, or null when it is missing or JSON null. */
	public static final String getJsonText(final JsonNode json, final String name) {
		// Reads a direct member only; no path is walked.
		if (json == null || name == null)
			return null;
		final JsonNode node = json.get(name);
		return node == null || node.isNull() ? null : node.asText();
	}

	/** The text from start up to (not including) the first stop character, or to the end. */
	public static final String substringUntil(final String text, final int start, final char stop) {
		// For example, ("key=val;x", 4, ';') gives "val". The start must lie within the text.
		final int end = text.indexOf(stop, start);
		return end < 0 ? text.substring(start) : text.substring(start, end);
	}

	/** The text, or the default when the text is null or empty. */
	public static final String defaultIfEmpty(final String text, final String defaultText) {
		// Null and "" both give the default text.
		return isEmpty(text) ? defaultText : text;
	}

	/**
	 * The value of a key in a response body: a member of a JSON object, or else a key=value pair
	 * of a form-encoded or line-separated body. Null when the key is not found.
	 */
	public static final String extractValue(final String body, final String key) {
		// A body that starts with '{' after trimming is parsed as JSON. A parse failure gives null
		// without trying key=value pairs.
		if (body == null || key == null)
			return null;
		final String trimmed = body.trim();
		if (trimmed.startsWith("{")) {
			try {
				return getJsonText(JSON_MAPPER.readTree(trimmed), key);
			} catch (IOException e) {
				return null;
			}
		}
		// Splits on runs of &, CR and LF, and the first pair whose trimmed key matches exactly
		// wins, so "a=1&b=2" with key "b" gives "2". A pair that starts with '=' is skipped by eq
		// > 0, and the value is trimmed but not URL-decoded.
		for (final String pair : trimmed.split("[&\\r\\n]+")) {
			final int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).trim().equals(key))
				return pair.substring(eq + 1).trim();
		}
		return null;
	}
}
