package com.welrovo.jdbc.mongodb.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class UtilConversionsTest {

	/** UTF-8 text survives the codec, also when a character is split between decode calls. */
	@Test
	void utf8RoundTripAndSplitCharacters() throws Exception {
		String text = "Grüße \u20ac \uD83D\uDE00 done";
		Utf8Codec codec = new Utf8Codec();
		byte[] bytes = codec.encodeString(text);
		assertArrayEquals(text.getBytes(StandardCharsets.UTF_8), bytes);
		assertEquals(text, codec.decode(bytes, 0, bytes.length));

		Decoder dec = codec.takeDecoder();
		char[] out = new char[64];
		int chars = 0;
		for (int off = 0; off < bytes.length; off++) { // one byte a call
			chars += dec.decode(bytes, off, 1, out, chars, out.length - chars, off == bytes.length - 1);
			assertEquals(1, dec.getByteCount());
		}
		assertEquals(text, new String(out, 0, chars));
		assertFalse(dec.hasPending());
	}
}
