package com.welrovo.jdbc.mongodb.base;

import java.nio.charset.Charset;

/**
 * Rows read from an XML document. Holds the mapping from Java encoding names to the names an XML
 * declaration uses.
 */
public class XmlResultSet
{
	private static String footprint = "$Revision$";

	/**
	 * The canonical (IANA) name, in lower case, of a Java encoding name such as "UTF8" or
	 * "Cp1252"; null when the name is null or not known.
	 */
	public static String toEncodingName(String javaEncoding)
	{
		if (javaEncoding == null)
			return null;
		try
		{
			// Unknown or malformed names throw subclasses of IllegalArgumentException, which give
			// null. "UTF8" gives "utf-8", "Cp1252" gives "windows-1252".
			return Charset.forName(javaEncoding).name().toLowerCase(java.util.Locale.ROOT);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}
}
