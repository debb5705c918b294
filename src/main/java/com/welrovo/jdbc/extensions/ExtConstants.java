/*
 * Defines one public integer constant and a revision marker string.
 */
package com.welrovo.jdbc.extensions;

/**
 Portal specific constants
 */
public class ExtConstants
{
	static final String	footprint	= "$Revision$";
	public static final int TRANSACTION_SNAPSHOT = 16;
}
