package com.welrovo.jdbc.mongodb.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class UtilConversionsTest {

	/** UTF-8 text survives the codec, also when a character is split between decode calls. */
	@Test
	void utf8RoundTripAndSplitCharacters() throws Exception {
		// Mixes 2-byte (ü, ß), 3-byte (€) and 4-byte (surrogate pair) characters, so one-byte
		// splits land inside characters.
		String text = "Grüße \u20ac \uD83D\uDE00 done";
		Utf8Codec codec = new Utf8Codec();
		byte[] bytes = codec.encodeString(text);
		assertArrayEquals(text.getBytes(StandardCharsets.UTF_8), bytes);
		assertEquals(text, codec.decode(bytes, 0, bytes.length));

		Decoder dec = codec.takeDecoder();
		char[] out = new char[64];
		int chars = 0;
		// Single bytes force the decoder to hold partial sequences between calls. Only the last
		// call passes true for end of input.
		for (int off = 0; off < bytes.length; off++) { // one byte a call
			chars += dec.decode(bytes, off, 1, out, chars, out.length - chars, off == bytes.length - 1);
			// Each call consumes its one byte, even when no char comes out yet.
			assertEquals(1, dec.getByteCount());
		}
		assertEquals(text, new String(out, 0, chars));
		assertFalse(dec.hasPending());
	}

	/** Decoding into a char array at a nonzero offset stops at the array's end. */
	@Test
	void utf8DecodeIntoAtOffsetStopsAtArrayEnd() throws Exception {
		byte[] bytes = "abcdef".getBytes(StandardCharsets.UTF_8);
		char[] out = new char[4];
		// Offset 2 in a 4-char array leaves room for 2 chars, so only "ab" of the six bytes is
		// decoded and 2 is returned.
		assertEquals(2, new Utf8Codec().decodeInto(bytes, 0, bytes.length, out, 2));
		assertEquals("ab", new String(out, 2, 2));
	}

	/** Two stream columns doubled by one codec each read their own source. */
	@Test
	void utf8DoublingStreamsKeepTheirOwnSource() throws Exception {
		Utf8Codec codec = new Utf8Codec();
		// Each input byte comes out after a zero byte, so 2 bytes in give 4 out. The second stream
		// must not read the first one's source.
		InputStream first = codec.getDoublingInputStream(new ByteArrayInputStream(new byte[] {'a', 'b'}), 2);
		InputStream second = codec.getDoublingInputStream(new ByteArrayInputStream(new byte[] {'x', 'y'}), 2);
		byte[] buf = new byte[4];
		assertEquals(4, first.read(buf, 0, 4));
		assertArrayEquals(new byte[] {0, 'a', 0, 'b'}, buf);
		assertEquals(4, second.read(buf, 0, 4));
		assertArrayEquals(new byte[] {0, 'x', 0, 'y'}, buf);
	}
}
