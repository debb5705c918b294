package com.welrovo.jdbc.mongodb.portal.impl.props;

/**
 * CharSequence over a char array, used for secret values so they need not become a String.
 */
public class CharArraySlice implements CharSequence {
	private final char[] chars;
	private final int offset;
	private final int length;

	/**
	 * The array is not copied: later writes to it show through the slice.
	 */
	public CharArraySlice(char[] chars) {
		this(chars, 0, chars.length);
	}

	public CharArraySlice(char[] chars, int offset, int length) {
		this.chars = chars;
		this.offset = offset;
		this.length = length;
	}

	/**
	 * The backing array itself when the slice covers all of it, else a copy of the slice.
	 */
	public char[] getChars() {
		// The caller gets the backing array itself here, so changing it changes this slice.
		if (offset == 0 && length == chars.length) {
			return chars;
		}
		char[] copy = new char[length];
		System.arraycopy(chars, offset, copy, 0, length);
		return copy;
	}

	@Override
	public int length() {
		return length;
	}

	@Override
	public char charAt(int index) {
		// Bounds are relative to the slice: offset 2, length 3 takes indexes 0 to 2.
		if (index < 0 || index >= length) {
			throw new IndexOutOfBoundsException(String.valueOf(index));
		}
		return chars[offset + index];
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		if (start < 0 || end > length || start > end) {
			throw new IndexOutOfBoundsException(start + "," + end);
		}
		// Shares the array: offset 2 with subSequence(1, 3) gives offset 3, length 2.
		return new CharArraySlice(chars, offset + start, end - start);
	}

	@Override
	public String toString() {
		// Makes a String of the slice's chars.
		return new String(chars, offset, length);
	}
}
