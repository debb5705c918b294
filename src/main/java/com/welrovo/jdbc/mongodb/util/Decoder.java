package com.welrovo.jdbc.mongodb.util;

/**
 * Token-oriented byte-to-char decoder. Each call to decode converts as much of the input as fits
 * into the output and records how many bytes it consumed and how many chars it produced, which
 * callers read with getByteCount and getCharCount to advance their offsets. A decoder may keep
 * a partial character from one call to the next.
 */
public abstract class Decoder {
	private static String footprint = "$Revision$";

	/** Chars produced by the last call to decode. */
	protected int charCount;
	/** Bytes consumed by the last call to decode. */
	protected int byteCount;

	/**
	 * Decodes up to numBytes bytes into up to numChars chars.
	 *
	 * @param isEOF true when no further input follows this call
	 * @return the number of chars written
	 */
	public abstract int decode(byte[] bytes, int byteOff, int numBytes, char[] chars, int charOff, int numChars,
			boolean isEOF) throws BufferException;

	/**
	 * Counts describe the last call only; each call to decode overwrites them.
	 */
	public int getCharCount() {
		return charCount;
	}

	public int getByteCount() {
		return byteCount;
	}

	/** True while the decoder holds a partial character from an earlier call. */
	public boolean hasLeftover() {
		// A decoder that keeps no bytes between calls returns false; those that keep bytes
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

	/** Same as getByteCount. */
	public int getBytesConsumed() {
		return getByteCount();
	}
}
