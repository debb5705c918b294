package com.welrovo.jdbc.mongodb.util;

import java.nio.charset.StandardCharsets;

/**
 * Streaming UTF-8 encoder used by {@link Utf8Codec}.
 */
public class ByteEncoder extends CharsetStreamEncoder {
	public ByteEncoder() {
		// Only UTF-8 text is encoded; the charset is fixed here.
		super(StandardCharsets.UTF_8);
	}
}
