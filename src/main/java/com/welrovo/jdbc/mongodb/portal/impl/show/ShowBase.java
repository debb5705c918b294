package com.welrovo.jdbc.mongodb.portal.impl.show;

import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Methods common to showing query results. 
 */
public abstract class ShowBase
{
	/**
	 * Protected so only subclasses can construct it; the methods themselves are static.
	 */
	protected ShowBase()
	{
		super();
	}

		/**
		 * Print a banner line of hashes. The label, if any, is shown at the start after 
		 * "## " and the detail, if any, at the end before " ##". The line is 100 
		 * characters wide unless the label is too long. 
		 * 
		 * @param os the stream to generate to
		 * 
		 * @param label the short string to show at the start of the banner or null to skip it
		 * 
		 * @param detail a string to show at the end of the line or null to skip it
		 */
		public static void printBanner(PrintStream os, String label, String detail)
		{
			int ctStart = 0;
			int ctEnd;
			if (detail == null)		// hashes up to the full width
				ctEnd = 100;
			else	// leave room for the detail and its ' ##'
				ctEnd = 96 - detail.length();
			if (label != null)
			{
				os.print("## ");
				os.print(label);
				os.print(' ');
				ctStart = label.length() + 4;
			}
			for (int ctChar = ctStart; ctChar < ctEnd; ctChar++)
				os.print('#');
			if (detail != null)
			{
				os.print(' ');
				os.print(detail);
				os.print(" ##");
			}
			os.println();
			os.flush();
		}
		
		/**
		 * Print a row from a sql statement as a single line where the name and the value 
		 * are separated by an equal sign and each column is separated by a stick. If the 
		 * passed-in stream is null will discard the display but will still process all 
		 * result columns on the current row. 
		 * 
		 * @param os the stream to send the output to or null to skip output
		 * 
		 * @param rset the result set to show
		 * 
		 * @param fDotCmd true to show null as <code>NULL</code> and false to ignore null values
		 * 
		 * @exception java.sql.SQLException if an access error occurs
		 */
		public static void printRecord(PrintStream os, ResultSet rset, boolean fDotCmd)
			throws SQLException
		{
			// Even with a null stream every column of the row is read with getString.
			ResultSetMetaData rsmd = rset.getMetaData();
			int ncol = rsmd.getColumnCount();
			boolean fFirstCol = true;
			for (int col = 1; col <= ncol; col++)
			{
				String text = rset.getString(col);
				// With fDotCmd false a null column is dropped completely: no label and no
				// separator.
				if (fDotCmd == false && text == null)
					continue;
				if (os != null && fFirstCol == false)
					os.print('|');
				fFirstCol = false;
				if (os != null)
				{
					os.print(rsmd.getColumnLabel(col));
					os.print('=');
					// Values come straight from getString, without the binary or numeric
					// formatting the other writers apply; a null that reaches here prints as NULL.
					QuoteStyle dpyStyle = QuoteStyle.styleFor(text, QuoteStyle.DOUBLED);
					text = ValueQuoter.quoteValue(text, dpyStyle);
					os.print(text);
				}
			}
			if (os != null)
			{
				os.println();
				os.flush();
			}
		}
}
