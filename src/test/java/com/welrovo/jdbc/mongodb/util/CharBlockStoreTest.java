package com.welrovo.jdbc.mongodb.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CharBlockStoreTest {

	/** A store given no memory still takes writes, spilling to its temp file past the block it keeps. */
	@Test
	void storeWithZeroMemoryWritesAndReadsBack() throws Exception {
		CharBlockStore store = new CharBlockStore(0);
		char[] text = new char[70000];
		Arrays.fill(text, 'x');
		text[69999] = 'y';
		store.writeChars(0, text);
		assertArrayEquals(text, store.readCharBlock(0, text.length));
	}
}
