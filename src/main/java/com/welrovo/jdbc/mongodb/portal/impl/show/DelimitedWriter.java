package com.welrovo.jdbc.mongodb.portal.impl.show;

import java.io.IOException;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Writer for displaying query results using comma, bar, or tab separation. 
 */
public class DelimitedWriter extends ShowBase
{
		/**
		 * Display a result set using a single character to separate columns. Values are 
		 * quoted and escaped as chosen by {@link QuoteStyle#styleFor}. A header line with 
		 * the column labels is included. The number of rows is returned and all rows are 
		 * displayed if a non-null stream is passed in. 
		 * 
		 * @param os the stream to output to or null to skip or just fetch to the end
		 * 
		 * @param rset the result set to display
		 * 
		 * @param fDisplayLabels true to add a row number as a row label for each row
		 * 
		 * @param sep the single character to separate columns
		 * 
		 * @return the number of rows processed
		 * 
		 * @exception java.sql.SQLException if an error occurs
		 */
		public static int showDelimited(PrintStream os, ResultSet rset, boolean fDisplayLabels, 
			char sep)
			throws SQLException
		{
			int ctRow = 0;
			// With no stream neither header nor values are read; rows are only counted to the end.
			if (os == null)		// just count the rows
			{
				while (rset.next())
					ctRow++;
			}
			else
			{
				ResultSetMetaData rsmd = rset.getMetaData();
				int ncol = rsmd.getColumnCount();
				for (int col = 1; col <= ncol; col++)
				{
					// Separators go only between columns; header labels are written as they are,
					// unquoted.
					if (col > 1)
						os.print(sep);
					os.print(rsmd.getColumnLabel(col));
				}
				os.println();
				// PrintStream's append does not throw IOException, but appendDelimitedRow declares
				// it for any Appendable, so it is wrapped to keep the SQLException signature.
				try
				{
					while (rset.next())
					{
						ctRow++;
						if (fDisplayLabels)
						{
							// "<n>" plus a separator adds a leading column that the header line
							// does not have.
							os.print('<');
							os.print(ctRow);
							os.print('>');
							os.print(sep);
						}
						appendDelimitedRow(os, rset, sep);
						os.println();
					}
				}
				catch (IOException ex)
				{
					throw new SQLException(ex);
				}
				os.flush();
			}
			return ctRow;
		}
		
		/**
		 * Append a single row of display data from a result set with columns separated by 
		 * a single character and values quoted or escaped. Nulls are written as 
		 * <code>NULL</code>. No row separator is added. 
		 * 
		 * @param bld the stream to write to
		 * 
		 * @param rset the result set, must already be positioned on a valid row
		 * 
		 * @param sep the single character to separate columns
		 * 
		 * @exception java.io.IOException if the stream has an error
		 * 
		 * @exception java.sql.SQLException if the result set has an error
		 */
		public static void appendDelimitedRow(Appendable bld, ResultSet rset, char sep)
			throws IOException, SQLException
		{
			ResultSetMetaData rsmd = rset.getMetaData();
			int ncol = rsmd.getColumnCount();
			for (int col = 1; col <= ncol; col++)
			{
				if (col > 1)
					bld.append(sep);
				String text;
				// The first matching test picks the formatting; anything else falls back to
				// getString.
				if (BinaryColumns.isBinaryColumn(rsmd, col))
					text = BinaryColumns.getBinaryText(rset, col);
				else if (QueryTimingFormat.isTimeColumn(rsmd, col))
					text = QueryTimingFormat.getTimeString(rset, col);
				else if (NumericColumns.isFloatingColumn(rsmd, col))
					text = NumericColumns.getFloatingText(rset, col);
				else if (NumericColumns.isDecimalColumn(rsmd, col))
					text = NumericColumns.getDecimalText(rset, col);
				else
					text = rset.getString(col);
				// A null value becomes NULL, unquoted, through quoteValue.
				QuoteStyle dpyStyle = QuoteStyle.styleFor(text, QuoteStyle.ESCAPED);
				text = ValueQuoter.quoteValue(text, dpyStyle);
				bld.append(text);
			}
		}
}
