package com.welrovo.jdbc.mongodb.portal.impl.show;

import java.io.PrintStream;

/**
 * Class with common static methods used with quoted display values. 
 */
public class QuotedWriter
{
		/**
		 * Only subclasses may construct this class.
		 */
		protected QuotedWriter()
		{
			super();
		}
		
		/**
		 * Write a string in double quotes to a stream. Backslashes, double quotes, 
		 * backspace, tab, newline, form feed and carriage return get backslash escapes. 
		 * Other characters that are neither printable ASCII nor alphabetic are written as 
		 * four-digit hex escapes. 
		 * 
		 * @param os the stream to send the string to
		 * 
		 * @param text the Unicode text
		 */
		protected static void writeQuoted(PrintStream os, String text)
		{
			os.print('"');
			// text must not be null, since its length is read before any check.
			for (int ind = 0; ind < text.length(); ind++)
			{
				char ch = text.charAt(ind);
				switch (ch)
				{
					case '\\':
						os.print("\\\\");
						break;
					case '\"':
						os.print("\\\"");
						break;
					case '\b':
						os.print("\\b");
						break;
					case '\t':
						os.print("\\t");
						break;
					case '\n':
						os.print("\\n");
						break;
					case '\f':
						os.print("\\f");
						break;
					case '\r':
						os.print("\\r");
						break;
					default:
						// Printable ASCII is 32 through 126; DEL and non-alphabetic characters
						// outside ASCII take the hex escape.
						if ((ch >= ' ' && ch < (char)127) || Character.isAlphabetic(ch))
							os.print(ch);
						else
						{
							os.print("\\u");
							// OR-ing in 0x10000 forces five hex digits, so dropping the first
							// leaves exactly four: 0x7 gives "10007", then "0007".
							String hex = Integer.toHexString(0x10000 | ch).substring(1);
							os.print(hex);
						}
				}
			}
			os.print('"');
		}
}
