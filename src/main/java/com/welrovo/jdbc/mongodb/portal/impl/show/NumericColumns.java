package com.welrovo.jdbc.mongodb.portal.impl.show;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Utilities used for handling floating point and decimal columns. 
 */
public class NumericColumns
{
	/**
	 * Static helpers only; the private constructor keeps the class from being instantiated.
	 */
	private NumericColumns() 
	{
		super();	
	}
	
		/**
		 * Determine if a column contains a floating point value. 
		 * 
		 * @param rsmd the result set metadata to check
		 * 
		 * @param col the column to check
		 * 
		 * @return true for DOUBLE, FLOAT or REAL columns
		 * 
		 * @exception java.sql.SQLException if an error occurs
		 */
		public static boolean isFloatingColumn(ResultSetMetaData rsmd, int col)
			throws SQLException
		{
			int ty = rsmd.getColumnType(col);
			return ty == Types.DOUBLE || ty == Types.FLOAT || ty == Types.REAL;
		}
		
		/**
		 * Determine if a column contains a decimal type (NUMERIC or DECIMAL) that must be 
		 * stripped to a non-exponential and non-excessively-padded fixed-point format.
		 * 
		 * @param rsmd the result set metadata to check
		 * 
		 * @param col the column to check
		 * 
		 * @return true for NUMERIC or DECIMAL columns
		 * 
		 * @exception java.sql.SQLException if an error occurs
		 */
		public static boolean isDecimalColumn(ResultSetMetaData rsmd, int col)
			throws SQLException
		{
			int ty = rsmd.getColumnType(col);
			return ty == Types.NUMERIC || ty == Types.DECIMAL;
		}
		
		/**
		 * Get a floating point value as a string. The value is converted through its 
		 * Java string form to a decimal string and trailing zeros past the decimal point 
		 * are removed. NaN and the infinities are shown as NaN, -Inf and +Inf. 
		 * 
		 * @param rset the result set row to get numbers from
		 * 
		 * @param col the column to display
		 * 
		 * @return the printable value without trailing zeros past the decimal point, or 
		 * null for a null value
		 * 
		 * @exception java.sql.SQLException if an error occurs
		 */
		public static String getFloatingText(ResultSet rset, int col)
			throws SQLException
		{
			// getDouble gives 0 for SQL NULL, so wasNull must be checked before the value is used.
			java.lang.Double dblVal = rset.getDouble(col);
			if (rset.wasNull())
				return null;
			if (java.lang.Double.isNaN(dblVal))
				return "NaN";
			if (dblVal == java.lang.Double.NEGATIVE_INFINITY)
				return "-Inf";
			if (dblVal == java.lang.Double.POSITIVE_INFINITY)
				return "+Inf";
			// Going through Double.toString keeps the shortest form: 0.1 stays 0.1 instead of the
			// long binary expansion that BigDecimal(double) would give. Small values turn plain:
			// 1.0E-5 becomes 0.000010, then 0.00001.
			java.math.BigDecimal decVal = new java.math.BigDecimal(dblVal.toString());
			String prefmt = decVal.toString();
			// strip trailing zeros of the fraction, and the point if nothing is left after it
			int origPt = prefmt.indexOf('.');
			// Exponent forms such as 1.0E+10 keep their zeros, since stripping them would change
			// the mantissa.
			if (origPt > -1 && prefmt.indexOf('E') == -1)
			{
				int ctEnd = prefmt.length();
				// The point stops the loop, so integer digits are never stripped: 100.0 becomes
				// 100.
				while (ctEnd > 0 && prefmt.charAt(ctEnd - 1) == '0')
				{
					ctEnd--;
					prefmt = prefmt.substring(0, ctEnd);
				}
				if (ctEnd > 0 && prefmt.charAt(ctEnd - 1) == '.')
					prefmt = prefmt.substring(0, ctEnd - 1);
			}
			return prefmt;
		}
		
		/**
		 * Get a printable string for a decimal value from the result set. Output is 0 for 
		 * a zero decimal value regardless of scale. Values whose plain form is more than 15 
		 * characters wide are shown without trailing zeros, possibly in scientific 
		 * notation, if that is shorter. 
		 * 
		 * @param rset the result set row to get numbers from
		 * 
		 * @param col the column to display
		 * 
		 * @return the value without trailing zeros past the decimal point
		 * 
		 * @exception java.sql.SQLException if an error occurs
		 */
		public static String getDecimalText(ResultSet rset, int col)
			throws SQLException
		{
			java.math.BigDecimal decVal = rset.getBigDecimal(col);
			if (decVal == null)
				return null;
			String prefmt = decVal.toPlainString();
			// Example: 1E+20 at scale 0 is 21 digits in plain form, so 1E+20 is returned.
			if (prefmt.length() > 15)	// stop spelling out really big numbers
			{
				java.math.BigDecimal stripped = decVal.stripTrailingZeros();
				// The stripped form may use an exponent; it is used only when shorter, otherwise
				// the plain text goes on below.
				String compFmt = stripped.toString();
				if (compFmt.length() < prefmt.length())
					return compFmt;
			}
			// A value with no point, including a negative scale shown in plain form, is returned
			// unchanged.
			int origPt = prefmt.indexOf('.');
			if (origPt == -1)
				return prefmt;
			int ctEnd = prefmt.length() - 1;
			// The loop ends at the point, which is never '0'; a zero such as 0.000 ends as 0.
			while (prefmt.charAt(ctEnd) == '0')
			{
				prefmt = prefmt.substring(0, ctEnd);
				ctEnd--;
			}
			if (prefmt.charAt(ctEnd) == '.')
				prefmt = prefmt.substring(0, ctEnd);
			return prefmt;
		}
}
