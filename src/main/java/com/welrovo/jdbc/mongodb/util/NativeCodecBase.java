/*
 * Declares an abstract Authenticator subtype, built from a string handed straight to the
 * Authenticator constructor, whose subclasses turn token byte arrays into new byte arrays and
 * release what they hold, reporting every failure as BufferException; the int constants are values
 * that subclasses OR together.
 */
package com.welrovo.jdbc.mongodb.util;

public abstract class NativeCodecBase extends Authenticator {

	private static String footprint =
	  "$Revision$";

	public static final int FLAG_1 = 1;

	public static final int FLAG_2 = 2;

	public static final int FLAG_3 = 3;

	public static final int FLAG_16 = 16;

	public static final int FLAG_4 = 4;

	public static final int FLAG_8 = 8;

	public static final int FLAG_2048 = 2048;

	/**
	 * These two repeat the values of FLAG_2 and FLAG_1, and FLAG_3 already equals FLAG_1 | FLAG_2.
	 */
	public static final int FLAG_2_ALT = 2;
	public static final int FLAG_1_ALT = 1;

	public NativeCodecBase(String spn) throws BufferException {
		super(spn);
	}

	public abstract byte[] generateClientToken(byte[] securityToken)
	      throws BufferException;

	public abstract byte[] unwrapMessage(byte[] securityToken, int len)
	      throws BufferException;

	public abstract void cleanup() throws BufferException;

}
