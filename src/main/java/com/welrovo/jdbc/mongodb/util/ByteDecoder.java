package com.welrovo.jdbc.mongodb.util;

import java.nio.charset.StandardCharsets;

/**
 * Streaming UTF-8 decoder used by {@link Utf8Codec}.
 */
public class ByteDecoder extends CharsetEncoderImpl {
	public ByteDecoder() {
		// Malformed or unmappable bytes decode to the replacement char, as set in
		// CharsetEncoderImpl.
		super(StandardCharsets.UTF_8);
	}
}
