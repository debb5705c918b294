/*
 * Both check methods return true unconditionally, and the class otherwise holds only a revision
 * string and three fixed numeric constants.
 */
package com.welrovo.jdbc.mongodb.base;

public class BaseLicense
{
	private static String footprint = "$Revision$";
	public static final int VALUE_UNINITIALIZED = 0;
	public static final int VALUE_NOLIMIT = -1;
	public static final long NO_PREDEFINED_EXPIRATION_TIME = -2;

	public boolean doCPUCheck()
	{
		return true;
	}

	public boolean doLicenseTermCheck()
	{
		return true;
	}
}
