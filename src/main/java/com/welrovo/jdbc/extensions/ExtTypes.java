package com.welrovo.jdbc.extensions;

/**
 Portal specific type codes
 */
public class ExtTypes
{
	/** NATIONAL CHAR indicates a CHAR that holds national characters.
	 */
	public static final int		NCHAR				= -8;

	/** NATIONAL VARCHAR indicates a VARCHAR that holds national characters.
	 */
	public static final int		NVARCHAR			= -9;

	/** NATIONAL CLOB indicates a CHAR LOB that holds national characters.
	 */
	public static final int		NCLOB				= -10;

	/** GUID CHAR indicates a CHAR that holds a GUID in CHAR data form.
	 */
	public static final int		GUID				= -11;

	/**
	 * Positive codes, set apart from the negative codes above. 999 is the national-character
	 * counterpart of 998.
	 */
	public static final int		BYTESFORCHAR		= 998;

	public static final int		BYTESFORNCHAR		= 999;

	/** Indicates that a java.sql.ResultSet is being returned for a prepare out parameter type.
	 */
	public static final int		CURSOR				= -100008;

}
