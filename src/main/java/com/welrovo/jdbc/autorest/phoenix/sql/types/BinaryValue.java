package com.welrovo.jdbc.autorest.phoenix.sql.types;

/**
 * A binary value read from the service (sent as base64 text).
 */
public class BinaryValue {
	private final byte[] bytes;

	/**
	 * The array is kept as given, not copied, so later changes to it show through getBytes.
	 */
	public BinaryValue(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
