package com.welrovo.jdbc.mongodb.util;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The bytes of a stored value's stream, handed out as a stream of their own.
 */
public class ByteStreamAdapter extends FilterInputStream {
	private static String footprint = "$Revision$";

	/**
	 * Reads, skips and close go straight to the wrapped stream.
	 */
	public ByteStreamAdapter(InputStream wrapped) {
		super(wrapped);
	}
}
