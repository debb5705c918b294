package com.welrovo.jdbc.mongodb.portal.impl.show;

import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Display row by row with labels that show each individual column value. 
 */
public class LabeledShow extends ShowBase
{
		/**
		 * Display a result set from a SQL statement, one line per row, with each column 
		 * shown as label and value. Will display as <code>xxx-&gt;</code> for row 
		 * <code>xxx</code> when row labels are wanted. Always fetches all rows to get the 
		 * row count. 
		 * 
		 * @param os the stream to write to or null for no display but still read all rows
		 * 
		 * @param rset the result to display
		 * 
		 * @param fDisplayLabels true to add a row label for each row
		 * 
		 * @return the number of rows processed
		 * 
		 * @exception java.sql.SQLException if an access error occurs
		 */
		public static int showLabeled(PrintStream os, ResultSet rset, boolean fDisplayLabels) 
			throws SQLException
		{
			int ctRow = 0;
			if (os == null)		// just count the rows
			{
				while (rset.next())
					ctRow++;
			}
			else
			{
				// Every row is fetched, so the count is complete even though output goes line by
				// line.
				for (ctRow = 0; rset.next(); )
				{
					ctRow++;
					if (fDisplayLabels)
					{
						os.print(ctRow);
						os.print("->");
					}
					// true shows null columns as NULL instead of dropping them, so every line
					// lists every column.
					printRecord(os, rset, true);
				}
			}
			return ctRow;
		}
		
		/**
		 * Display a result set from a SQL statement, one line per row, with each column 
		 * shown as label and value. Will display as <code>xxx-&gt;</code> for row 
		 * <code>xxx</code>. Always fetches all rows to get the row count. Also adds a title 
		 * banner line and a prefix to each line as needed. If there is no stream then 
		 * nothing is shown. 
		 * 
		 * @param os the stream to write to or null for no display but still read all rows
		 * 
		 * @param title a title used as a banner line or null for no banner
		 * 
		 * @param margin a string to print at the start of each line or null for none
		 * 
		 * @param rset the result to display
		 * 
		 * @return the number of rows processed
		 * 
		 * @exception java.sql.SQLException if an access error occurs
		 */
		public static int showLabeledWithTitle(PrintStream os, String title, String margin, 
			ResultSet rset) throws SQLException
		{
			int ctRow = 0;
			// The margin is printed before the banner as well, so the banner lines up with the
			// rows.
			if (os != null && title != null)
			{
				if (margin != null)
					os.print(margin);
				printBanner(os, title, null);
			}
			// Row numbers are always printed here; there is no label flag.
			while (rset.next())
			{
				ctRow++;
				if (os != null)
				{
					if (margin != null)
						os.print(margin);
					os.print(ctRow);
					os.print("->");
				}
				// Called even with a null stream, so every column of each row is still read,
				// unlike showLabeled, which only counts.
				printRecord(os, rset, true);
			}
			return ctRow;
		}
}
