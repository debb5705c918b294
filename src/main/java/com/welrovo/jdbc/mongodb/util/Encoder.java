package com.welrovo.jdbc.mongodb.util;

/**
 * Token-oriented char-to-byte encoder. Each call to encode converts as much of the input as fits
 * into the output and records how many chars it consumed and how many bytes it produced, which
 * callers read with getCharCount and getByteCount to advance their offsets. An encoder may keep
 * state (a pending surrogate, bytes that did not fit) from one call to the next.
 */
public abstract class Encoder {
	private static String footprint = "$Revision$";

	/** Chars consumed by the last call to encode. */
	protected int charCount;
	/** Bytes produced by the last call to encode. */
	protected int byteCount;

	/**
	 * Encodes up to numChars chars into up to numBytes bytes.
	 *
	 * @param isEOF true when no further input follows this call
	 * @return the number of bytes written
	 */
	public abstract int encode(char[] chars, int charOff, int numChars, byte[] bytes, int byteOff, int numBytes,
			boolean isEOF) throws BufferException;

	/**
	 * Counts describe the last call only; each call to encode overwrites them.
	 */
	public int getCharCount() {
		return charCount;
	}

	public int getByteCount() {
		return byteCount;
	}

	/** True while the encoder holds input or output from an earlier call. */
	public boolean hasLeftover() {
		// An encoder that keeps nothing between calls returns false; those that keep state
		// override this.
		return false;
	}

	/** Same as hasLeftover. */
	public boolean hasPending() {
		return hasLeftover();
	}

	/** True when a further call is needed to write out held state. */
	public boolean needsFlush() {
		// needsFlush and hasPending both follow hasLeftover, so overriding hasLeftover alone
		// changes all three.
		return hasPending();
	}

	/** Drops any state held between calls. */
	public abstract void reset();
}
