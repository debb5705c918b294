package com.welrovo.jdbc.mongodb.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * A {@link Decoder} that uses Java's {@link Charset} and {@link CharsetDecoder} to convert byte
 * data to chars. The bytes of a character split across two calls are held until the next call.
 */
public class CharsetEncoderImpl extends Decoder {
	CharsetDecoder decoder;

	/** Bytes of a partial character left at the end of the previous call's input. */
	private final byte[] pendingBytes;
	private int pendingCount = 0;

	public CharsetEncoderImpl(Charset charset) {
		decoder = charset.newDecoder();
		// With REPLACE on both, bad input yields replacement chars rather than an error result.
		decoder.onMalformedInput(CodingErrorAction.REPLACE);
		decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
		// For UTF-8, averageCharsPerByte is 1.0, so ceil(1) * 4 = 4, raised to the minimum of 8
		// bytes.
		pendingBytes = new byte[Math.max(8, (int) Math.ceil(1.0f / decoder.averageCharsPerByte()) * 4)];
	}

	@Override
	public int decode(byte[] bytes, int byteOff, int numBytes, char[] chars, int charOff, int numChars,
			boolean isEOF) throws BufferException {
		charCount = 0;
		byteCount = 0;
		// If there is no output room, or no input yet and more to come, nothing is consumed.
		if (numChars == 0 || (numBytes == 0 && pendingCount == 0 && !isEOF)) {
			return 0;
		}
		int held = pendingCount;
		ByteBuffer input;
		// The held bytes go first, so a character split across calls is decoded whole.
		if (held > 0) {
			byte[] joined = new byte[held + numBytes];
			System.arraycopy(pendingBytes, 0, joined, 0, held);
			System.arraycopy(bytes, byteOff, joined, held, numBytes);
			input = ByteBuffer.wrap(joined);
		} else {
			input = ByteBuffer.wrap(bytes, byteOff, numBytes);
		}
		CharBuffer output = CharBuffer.wrap(chars, charOff, numChars);
		CoderResult rc = decoder.decode(input, output, isEOF);
		if (rc.isError()) {
			throw new BufferException(1009, rc.toString());
		}
		// In the joined array the held bytes start at 0; otherwise the position counts from
		// byteOff.
		int start = held > 0 ? 0 : byteOff;
		// This count includes held bytes. With 2 held and 5 new, a position of 7 gives 7.
		int used = input.position() - start;
		pendingCount = 0;
		if (used < held) {
			// output filled before the held bytes were consumed: keep the rest of them
			System.arraycopy(pendingBytes, used, pendingBytes, 0, held - used);
			pendingCount = held - used;
		}
		if (rc.isUnderflow()) {
			// At end of input, final chars are written and the decoder starts afresh for the next
			// stream.
			if (isEOF) {
				decoder.flush(output);
				decoder.reset();
			} else if (input.hasRemaining()) {
				// the tail is a partial character: keep it for the next call
				int rest = input.remaining();
				input.get(pendingBytes, 0, rest);
				pendingCount = rest;
				// The kept tail counts as consumed, so the caller does not pass those bytes again.
				used += rest;
			}
		}
		// The caller counted held bytes on the earlier call, so they are excluded. With 2 held and
		// 7 used, this reports 5.
		byteCount = Math.max(0, used - held);
		charCount = output.position() - charOff;
		return charCount;
	}

	@Override
	public boolean hasLeftover() {
		return pendingCount != 0;
	}

	@Override
	public void reset() {
		decoder.reset();
		pendingCount = 0;
	}
}
