/*
 * Converts between bytes and chars one to one, so each char encodes to its low 8 bits and each
 * byte decodes to the char with the same unsigned value from 0 to 255. Most conversions go through
 * the byteBuffer and charBuffer inherited from CharsetConverter, which ensureCapacity grows on
 * demand, so calls on one instance share that scratch space. The stream methods copy in pieces of
 * chunkSize, and the reader and doubling stream widen bytes as they are read from the wrapped
 * InputStream.
 */
package com.welrovo.jdbc.mongodb.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

/**
 * Single-byte transliterator for ASCII encoding. This implementation is most certainly not threadsafe.
 */
public class AsciiConverter extends CharsetConverter {

	private static String footprint = "$Revision$"; //$NON-NLS-1$
		
	public boolean isSingleByte() {
		return true;
	}

	// This byte to character conversion is easy because a single byte maps to
	// a single character.
	private void widen(byte[] source, int byteIndex, char[] target, int charIndex, int length) {
		// Masking with 0xff keeps the byte unsigned, so byte -1 becomes char 255 and not the
		// sign-extended 0xffff.
		for (int i = 0; i < length; i++)
			target[i + charIndex] = (char) (source[i + byteIndex] & 0xff);
	}

	/**
	 * The super constructor runs first, then resetBuffers sizes both buffers to at least
	 * defaultChunkSize, which is 256.
	 */
	public AsciiConverter() {
		resetBuffers();
	}

	public int getMaxBytesPerChar() {
		return 1;
	}

	public int getMaxCharsPerByte() {
		return 1;
	}

	/**
	 * Scratch array that receives the length from encodeWithLength, allocated on the first
	 * encodeString call and reused after that.
	 */
	private int[] lengthOut;

	public byte[] encodeString(String string) throws DataException {
		if (lengthOut == null)
			lengthOut = new int[1];
		// byteBuffer is sized by capacity rather than by the string, so string.length() is the
		// length given to ByteArrays.copyOf.
		return ByteArrays.copyOf(encodeWithLength(string, lengthOut), string.length());
	}

	public int encodeStringInto(String string, byte[] buffer, int byteOffset) throws DataException {
		int length = string.length();
		// Only the char buffer is needed, because bytes go straight into the caller's buffer,
		// which must hold length bytes from byteOffset. The cast keeps the low 8 bits, so U+00E9
		// stays 0xE9 and U+20AC becomes 0xAC.
		ensureCharCapacity(length);
		string.getChars(0, length, charBuffer, 0);
		for (int i = 0; i < length; i++) {
			buffer[byteOffset + i] = (byte) charBuffer[i];
		}
		return length;
	}

	public byte[] encode(char[] chars, int charOffset, int charLength) throws DataException {
		int count = charLength;
		ensureCapacity(count);
		for (int i = 0; i < count; i++)
			byteBuffer[i] = (byte) chars[charOffset + i];
		return ByteArrays.copyOf(byteBuffer, count);
	}

	/**
	 * Works array to array without the shared buffers, so both ranges must be valid for the
	 * caller's arrays.
	 */
	public int encodeInto(char[] source, int sourceIndex, int length, byte[] buffer, int bufferIndex)
			throws DataException {
		for (int i = 0; i < length; i++) {
			buffer[bufferIndex + i] = (byte) source[sourceIndex + i];
		}
		return length;
	}

	/**
	 * Returns the shared byteBuffer itself, in which only the first lengthOut[0] bytes are valid,
	 * and the next conversion on this instance overwrites them.
	 */
	public byte[] encodeWithLength(String string, int[] lengthOut) throws DataException {
		int length = string.length();
		ensureCapacity(length);
		string.getChars(0, length, charBuffer, 0);
		for (int i = 0; i < length; i++) {
			byteBuffer[i] = (byte) charBuffer[i];
		}
		lengthOut[0] = length;
		return byteBuffer;
	}

	/**
	 * Copies exactly length bytes through byteBuffer, looping on partial reads: length 600 with
	 * chunkSize 256 reads up to 256, 256, then 88. An early end of stream gives error 1002.
	 */
	public void transferBytes(InputStream input, int length, OutputStream output) throws DataException {
		ensureCapacity(chunkSize);
		try {
			while (length > 0) {
				int count = Math.min(length, chunkSize);
				int bytesRead = input.read(byteBuffer, 0, count);
				if (bytesRead == -1)
					throw new DataException(1002);
				output.write(byteBuffer, 0, bytesRead);
				length -= bytesRead;
			}
		} catch (IOException e) {
			throw DataException.fromIOMessage(e.getMessage());
		}
	}

	/**
	 * Same loop as transferBytes, reading chars from a Reader and narrowing each chunk to bytes
	 * before writing it.
	 */
	public void encodeChars(Reader input, int length, OutputStream output) throws DataException {
		ensureCapacity(chunkSize);
		try {
			while (length > 0) {
				int count = Math.min(length, chunkSize);
				int charactersRead = input.read(charBuffer, 0, count);
				if (charactersRead == -1)
					throw new DataException(1002);
				for (int i = 0; i < charactersRead; i++)
					byteBuffer[i] = (byte) charBuffer[i];
				output.write(byteBuffer, 0, charactersRead);
				length -= charactersRead;
			}
		} catch (IOException e) {
			throw DataException.fromIOMessage(e.getMessage());
		}
	}

	public String decode(byte[] bytes, int byteOffset, int byteLen) throws DataException {
		// Zero length returns the shared empty string without touching the buffers.
		if (byteLen == 0) {
			return EMPTY_STRING;
		}
		ensureCapacity(byteLen);
		widen(bytes, byteOffset, charBuffer, 0, byteLen);
		return new String(charBuffer, 0, byteLen);
	}

	public int decodeInto(byte[] bytes, int byteOffset, int byteLen, char[] buffer, int bufferOffset)
			throws DataException {
		if (byteLen == 0) {
			return 0;
		}
		if (byteLen > bytes.length) {
			byteLen = bytes.length;
		}
		widen(bytes, byteOffset, buffer, bufferOffset, byteLen);
		return byteLen;
	}

	/**
	 * Convert a series of bytes into a corresponding String, padding the remainder of it with spaces if nessary.
	 */

	public String decodePadded(byte[] bytes, int byteOffset, int byteLen, int stringLen) throws DataException {
		// Both buffers must hold the longer of the two lengths. Bytes "abc" with stringLen 5 give
		// "abc  ", while byteLen 5 with stringLen 3 keeps only the first 3 chars.
		int maxLen = StrictMath.max(byteLen, stringLen);
		ensureCapacity(maxLen);
		widen(bytes, byteOffset, charBuffer, 0, byteLen);
		for (int i = byteLen; i < stringLen; i++) {
			charBuffer[i] = ' ';
		}
		return new String(charBuffer, 0, stringLen);
	}

	/**
	 * Set inside the synchronized factories and copied at once into the new stream's own field, so
	 * a later call cannot change a stream already returned.
	 */
	private InputStream input;

	/**
	 * Overrides the reader-based expansion in CharsetConverter, because decoding a byte and
	 * narrowing the char gives back the same byte.
	 */
	public InputStream getExpandingInputStream(InputStream dataSource) throws DataException {
		// Single-byte data needs no expansion here.
		return dataSource;
	}

	public synchronized Reader getDecodingReader(final InputStream inStream) throws DataException {
		// Each byte maps to one char, so bytes only need to be widened
		input = inStream;
		return new Reader() {

			private InputStream in = input;
			private int length;
			// Grown only when a read asks for more bytes than it holds, then reused across reads.
			private byte[] cache;

			public int read() throws IOException {
				int result = in.read();
				if (result == -1)
					return -1;
				return (char) (result & 0xff);
			}

			public int read(char[] source, int offset, int count) throws IOException {
				if (cache == null || cache.length < count) {
					cache = new byte[count];
				}
				int result = in.read(cache, 0, count);
				// A count of 0 or -1 is passed through without widening.
				if (result <= 0)
					return result;
				widen(cache, 0, source, offset, result);
				return result;
			}

			public void close() throws IOException {
				in.close();
			}
		};
	}

	public synchronized InputStream getDoublingInputStream(final InputStream inStream, int limit) throws DataException {
		input = inStream;
		return new InputStream() {
			private InputStream in = input;

			public int read() throws IOException {
				// Output always comes in pairs of bytes, so a lone byte cannot be returned.
				throw new IOException("Single byte reads are not supported by this InputStream derivative"); //$NON-NLS-1$
			}

			// Reads half the requested (even) length and spreads each byte into two, with a zero high byte
			public int read(byte[] buffer, int offset, int length) throws IOException {
				// Requesting 5 bytes gives 4, so 2 source bytes b0 and b1 are read into
				// buffer[offset] and buffer[offset+1].
				length = length & 0xfffffffe;
				if (length == 0)
					return 0;
				length /= 2;
				int result = in.read(buffer, offset, length);
				if (result == -1)
					return -1;
				// The pairs are filled from the back, so each source byte is moved before its slot
				// is overwritten: b1 goes to offset+3 and 0 to offset+2, then b0 goes to offset+1
				// and 0 to offset.
				int offset2 = offset + (result * 2) - 1;
				for (int i = result - 1; i >= 0; i--) {
					buffer[offset2--] = buffer[offset + i];
					buffer[offset2--] = 0;
				}
				return result * 2;
			}

			public void close() throws IOException {
				in.close();
			}
		};
	}

	/**
	 * These supply new instances when takeDecoder or takeEncoder find their cache slot empty.
	 */
	protected Decoder createDecoder() throws DataException {
		return new ByteDecoder2();
	}

	protected Encoder createEncoder() throws DataException {
		return new ByteEncoder2();
	}
}
