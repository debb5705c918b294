/*
 * Extends BaseXmlWriter and adds one constant, a default key count of 2.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

public class Settings extends BaseXmlWriter
{
	static String footprint = "$Revision$";

	public static final int KEY_COUNT_DEFAULT = 2;
}
