package com.welrovo.jdbc.mongodb.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Conversions between bytes, chars and text used by the stream and value classes: UTF-8 text,
 * hex text of binary data, chars stored as two big-endian bytes, and ASCII streams.
 */
public final class StreamUtils {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private StreamUtils() {
	}

	/** The first length bytes as UTF-8 text. */
	public static String bytesToString(byte[] bytes, int length) {
		return new String(bytes, 0, length, StandardCharsets.UTF_8);
	}

	/** length bytes from offset as upper-case hex text, two digits a byte (ObjectId, BinData). */
	public static String bytesToString(byte[] bytes, int offset, int length) {
		// Copies the range first because toHexString always starts at index 0.
		return toHexString(java.util.Arrays.copyOfRange(bytes, offset, offset + length), length);
	}

	/** The first length bytes as upper-case hex text, two digits a byte. */
	public static String toHexString(byte[] bytes, int length) {
		char[] out = new char[length * 2];
		for (int i = 0; i < length; i++) {
			// Masked after the shift because the byte is sign-extended; 0xAB gives "AB".
			out[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
			out[2 * i + 1] = HEX[bytes[i] & 0x0F];
		}
		return new String(out);
	}

	/** Same as toHexString: binary data shown as text. */
	public static String decodeBytes(byte[] bytes, int length) {
		return toHexString(bytes, length);
	}

	/** Same as toHexString, for one chunk of a stream. */
	public static String decodeChunk(byte[] bytes, int length) {
		return toHexString(bytes, length);
	}

	/** Same as toHexString. */
	public static String encode(byte[] bytes, int length) {
		return toHexString(bytes, length);
	}

	/** The text as an ASCII byte stream; chars outside ASCII become '?'. */
	public static InputStream toInputStream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII));
	}

	/** count chars from offset as two big-endian bytes each. */
	public static byte[] toBytes(char[] chars, int offset, int count) {
		// Two bytes a char: 'A' (0x41) becomes 0x00 0x41.
		byte[] out = new byte[count * 2];
		for (int i = 0; i < count; i++) {
			char c = chars[offset + i];
			out[2 * i] = (byte) (c >> 8);
			out[2 * i + 1] = (byte) c;
		}
		return out;
	}

	/**
	 * count chars from srcOffset as one ASCII byte each into dst at dstOffset; chars outside
	 * ASCII become '?'.
	 */
	public static void charsToBytes(char[] src, int srcOffset, byte[] dst, int dstOffset, int count) {
		for (int i = 0; i < count; i++) {
			char c = src[srcOffset + i];
			dst[dstOffset + i] = (byte) (c < 0x80 ? c : '?');
		}
	}

	/** Same as toBytes. */
	public static byte[] charsToBytes(char[] chars, int offset, int count) {
		// Unlike the five-argument charsToBytes, this one gives two bytes a char, not one.
		return toBytes(chars, offset, count);
	}

	/**
	 * Reads byteCount bytes from src as chars of two big-endian bytes each into dst at dstOffset;
	 * returns the number of chars written.
	 */
	public static int bytesToChars(byte[] src, int srcOffset, char[] dst, int dstOffset, int byteCount) {
		// An odd trailing byte is left out: 5 bytes give 2 chars.
		int n = byteCount / 2;
		for (int i = 0; i < n; i++) {
			dst[dstOffset + i] = (char) (((src[srcOffset + 2 * i] & 0xFF) << 8) | (src[srcOffset + 2 * i + 1] & 0xFF));
		}
		return n;
	}

	/**
	 * The bytes from offset widened to chars (one char a byte, ISO-8859-1), at the same positions
	 * in an array as long as the input.
	 */
	public static char[] bytesToChars(byte[] bytes, int offset, int length) {
		char[] out = new char[bytes.length];
		for (int i = offset; i < offset + length; i++) {
			// The mask keeps bytes 0x80 to 0xFF as chars 128 to 255 rather than negative values.
			out[i] = (char) (bytes[i] & 0xFF);
		}
		return out;
	}
}
