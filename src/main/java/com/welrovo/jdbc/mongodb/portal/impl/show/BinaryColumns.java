package com.welrovo.jdbc.mongodb.portal.impl.show;

import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Base64;

/**
 * Utilities for handling binary columns and their text encoding. 
 */
public class BinaryColumns
{
	/**
	 * Static helpers only; the private constructor keeps the class from being instantiated.
	 */
	private BinaryColumns() 
	{
		super();	
	}
	
		/**
		 * Determine if a column contains binary data that should be escaped.
		 * 
		 * @param rsmd the result set metadata to check
		 * 
		 * @param col the column to check
		 * 
		 * @return true for raw or blob data
		 * 
		 * @exception java.sql.SQLException if an error occurred during the check
		 */
		public static boolean isBinaryColumn(ResultSetMetaData rsmd, int col)
			throws SQLException
		{		
			int ty = rsmd.getColumnType(col);
			// Only these three JDBC types match; BLOB and every other type return false.
			return ty == Types.BINARY || ty == Types.VARBINARY || ty == Types.LONGVARBINARY;
		}
		
		/**
		 * Get a printable string that represents binary data from a column, as produced 
		 * by {@link #encodeBytes}. 
		 * 
		 * @param rset the result set to get the data from
		 * 
		 * @param col the column to read; must be a binary column as checked with 
		 * {@link #isBinaryColumn}
		 * 
		 * @return the data as text, or null for a null value
		 * 
		 * @exception java.sql.SQLException if an error occurs or an invalid column is 
		 * passed
		 */
		public static String getBinaryText(ResultSet rset, int col)
			throws SQLException
		{
			// getBytes gives null for SQL NULL, and encodeBytes passes that back as null.
			return encodeBytes(rset.getBytes(col));
		}
		
		/**
		 * Encode binary data as display text. If the bytes decode as UTF-8 text made only 
		 * of letters, digits, ASCII from space upward, tabs, line breaks, non-breaking 
		 * spaces and nulls, and no null is followed by an ASCII character from space 
		 * upward, the text is returned between backquotes. Otherwise UTF-16BE is tried with 
		 * the same character test and the text is returned between backquotes after a 
		 * leading $. If both fail, the data is base64 encoded between bars. 
		 * 
		 * @param data the bytes to encode; may be null or empty
		 * 
		 * @return null for null data, "||" for empty data, otherwise the encoded text
		 */
		public static String encodeBytes(byte data[])
		{
			if (data == null)
				return null;
			// Empty data gets its own marker so it is not confused with null.
			if (data.length == 0)
				return "||";
			// Malformed UTF-8 decodes to U+FFFD, which fails the character test below, so such
			// data moves on to UTF-16BE or base64.
			String utfStr = new String(data, java.nio.charset.StandardCharsets.UTF_8);
			int ctNull = 0;
			// utfLen is the last index, so the loop bound is inclusive.
			int utfLen = utfStr.length() - 1;
			for (int charInd = 0; charInd <= utfLen; charInd++)
			{
				char utfCh = utfStr.charAt(charInd);
				// Past the last character 0 stands in, so a trailing null is never counted.
				char nextCh = (charInd < utfLen) ? utfStr.charAt(charInd + 1) : 0;
				// A null before printable ASCII points to UTF-16BE text: bytes 00 41 decode here
				// as "\0A", count one, and come out below as $`A`.
				if (utfCh == 0 && nextCh >= ' ' && nextCh <= '\u007f')
					ctNull++;
				if (utfCh != 0 && utfCh != '\t' && utfCh != '\n' && utfCh != '\r' && utfCh != '\u00a0' && 
						(utfCh < ' ' || utfCh > '\u007f') && !Character.isLetterOrDigit(utfCh))
				{
					utfStr = null;
					break;
				}
			}
			if (utfStr != null && ctNull == 0)
			{
				StringBuilder sb = new StringBuilder();
				sb.append('`');
				sb.append(utfStr);
				sb.append('`');
				return sb.toString();
			}
			// An odd byte count leaves a lone final byte that decodes to U+FFFD, which fails the
			// test and falls through to base64.
			String strU16 = new String(data, java.nio.charset.StandardCharsets.UTF_16BE);
			utfLen = strU16.length();
			for (int charPos = 0; charPos < utfLen; charPos++)
			{
				char strCh = strU16.charAt(charPos);
				if (strCh != 0 && strCh != '\t' && strCh != '\n' && strCh != '\r' && strCh != '\u00a0' && 
						(strCh < ' ' || strCh > '\u007f') && !Character.isLetterOrDigit(strCh))
				{
					strU16 = null;
					break;
				}
			}
			if (strU16 != null)
			{
				StringBuilder sb2 = new StringBuilder();
				sb2.append("$`");
				sb2.append(strU16);
				sb2.append('`');
				return sb2.toString();
			}
			// Base64 output is pure ASCII, so casting each byte to char is exact; the single byte
			// 0xFF gives |/w==|.
			byte b64[] = java.util.Base64.getEncoder().encode(data);
			char chrs[] = new char[b64.length + 2];
			chrs[0] = '|';
			chrs[b64.length + 1] = '|';
			for (int encodeInd = 0; encodeInd < b64.length; encodeInd++)
				chrs[encodeInd + 1] = (char)b64[encodeInd];
			return String.valueOf(chrs);
		}
}
