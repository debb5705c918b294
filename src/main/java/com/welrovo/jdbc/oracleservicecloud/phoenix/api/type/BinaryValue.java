package com.welrovo.jdbc.oracleservicecloud.phoenix.api.type;

/** A binary value of the SQL layer. */
public class BinaryValue {
	private final byte[] bytes;

	public BinaryValue(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public int length() {
		return bytes.length;
	}
}
