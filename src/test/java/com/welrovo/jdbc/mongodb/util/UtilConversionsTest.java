package com.welrovo.jdbc.mongodb.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class UtilConversionsTest {

	private static String readAll(Reader r) throws Exception {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[3];
		int n;
		while ((n = r.read(buf, 0, buf.length)) != -1) {
			sb.append(buf, 0, n);
		}
		return sb.toString();
	}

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

	/** Binary data as hex text, chars as two big-endian bytes, and base64 all round-trip. */
	@Test
	void byteCharAndTextEncodings() throws Exception {
		byte[] data = { 0, 1, (byte) 0xAB, (byte) 0xFF };
		assertEquals("0001ABFF", StreamUtils.toHexString(data, 4));
		assertEquals("0001ABFF", readAll(new InputStreamReaderAdapter(new ByteArrayInputStream(data))));

		String text = "Aé\u20ac";
		byte[] two = StreamUtils.toBytes(text.toCharArray(), 0, 3);
		assertArrayEquals(text.getBytes(StandardCharsets.UTF_16BE), two);
		char[] back = new char[3];
		assertEquals(3, StreamUtils.bytesToChars(two, 0, back, 0, two.length));
		assertEquals(text, new String(back));

		InputStream wide = new ReaderInputStream2(new StringReader(text));
		assertEquals(text, readAll(new CharReaderAdapter(wide)));

		char[] b64 = Base64Codec.encode("user:secret".getBytes(StandardCharsets.UTF_8));
		assertEquals("dXNlcjpzZWNyZXQ=", new String(b64));
		assertEquals("user:secret", new String(Base64Codec.decode("dXNl\r\ncjpzZWNy ZXQ=".toCharArray()),
				StandardCharsets.UTF_8));
	}

	/** Util errors carry their code; socket codes and the thrower's flag mark a broken link. */
	@Test
	void errorCodesAndCommunicationFlag() {
		BufferException be = new BufferException(1018, "connection reset");
		assertEquals(1018, be.getErrorNumber());
		assertTrue(be.isCommunicationError());
		assertTrue(be.getMessage().contains("connection reset"));
		assertFalse(new BufferException(1023, "bad offset").isCommunicationError());
		assertTrue(new BufferException(1032, "recv failed", true).isCommunicationError());
		DataException asData = assertThrows(DataException.class, () -> {
			throw BufferException.of("x");
		});
		assertInstanceOf(BufferException.class, asData);
		assertEquals(1000, asData.getErrorCode());
	}

	/** MD4 (RFC 1320 test suite), which the NTLM password hash is built on. */
	@Test
	void md4TestVectors() {
		assertEquals("31d6cfe0d16ae931b73c59d7e0c089c0", hex(NtlmResponse.md4(new byte[0])));
		assertEquals("a448017aaf21d8525fc10ae87aa6729d", hex(NtlmResponse.md4("abc".getBytes(StandardCharsets.US_ASCII))));
		assertEquals("e33b4ddc9c38f2199c3e7b164fcc0536", hex(NtlmResponse.md4(
				"12345678901234567890123456789012345678901234567890123456789012345678901234567890"
						.getBytes(StandardCharsets.US_ASCII))));
	}

	private static String hex(byte[] b) {
		return StreamUtils.toHexString(b, b.length).toLowerCase();
	}
}
