/*
 * Holds a shared zero-length byte array; the class cannot be instantiated.
 */
package com.welrovo.jdbc.oracleservicecloud.util;

public final class ByteUtil {
	public static final byte[] INITIAL_BUFFER = new byte[0];

	private ByteUtil() {
	}
}
