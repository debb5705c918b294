package com.welrovo.jdbc.mongodb.base;

/**
 * Text of the small integers, made once so that converting common values needs no new string.
 */
final class NumberStrings {
	private static final int COUNT = 256;

	/** "0" to "255". */
	static final String[] nonNegativeStrings = new String[COUNT];
	/** Index n holds "-n" ("-0" is never used). */
	static final String[] negativeStrings = new String[COUNT];

	static {
		// Index 0 of negativeStrings holds "0", since Integer.toString(-0) is "0".
		for (int i = 0; i < COUNT; i++) {
			nonNegativeStrings[i] = Integer.toString(i);
			negativeStrings[i] = Integer.toString(-i);
		}
	}

	private NumberStrings() {
	}
}
