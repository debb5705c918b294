package com.welrovo.jdbc.mongodb.portal.impl.show;

import com.welrovo.jdbc.mongodb.portal.impl.util.Strings;

import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Writer for displaying query results using a Markdown style grid. 
 */
public class GridWriter extends ShowBase
{
		/** The values for row numbers and column labels. */
		private static final String ROW_LABEL = "ROW", TYPE_LABEL = "TYPE";
		
		/** The representation used for null values. */
		public static final String NULL_MARKER = "«null»";
		
		/** The largest column size before text is truncated. */
		public static final int MAX_CELL_WIDTH = 100;
		
		/**
		 * Display a result set using Markdown style grid format. A new line is output at the 
		 * end of the rectangle so the cursor starts at the beginning of the next line. The 
		 * number of rows in the result set is returned. If the stream isn't null then all 
		 * rows and the headers and row labels are passed to the stream. 
		 * 
		 * @param os the stream to write to or null to skip display and just process the data
		 * 
		 * @param rset the result set to display
		 * 
		 * @param fDisplayLabels true to add row numbers to the output
		 * 
		 * @return the number of rows processed
		 * 
		 * @exception java.sql.SQLException if an error occurs
		 */
		public static int showGrid(PrintStream os, ResultSet rset, boolean fDisplayLabels) 
			throws SQLException
		{
			int ctRow = 0;
			if (os == null)		// just process all rows to get the count
			{
				while (rset.next())
					ctRow++;
			}
			else
			{
				ResultSetMetaData rsmd = rset.getMetaData();
				int ncol = rsmd.getColumnCount();
				int colSizes[] = new int[ncol];
				boolean colAlign[] = new boolean[ncol];
				// All rows are held in memory because column widths are known only after the last
				// row.
				ArrayList<String[]> dataRows = new ArrayList<>();
				String colLabels[] = new String[ncol];
				for (int col = 1; col <= ncol; col++)
				{
					int sqlCol = rsmd.getColumnType(col);
					colLabels[col - 1] = rsmd.getColumnLabel(col);
					colSizes[col - 1] = colLabels[col - 1].length();
					// NUMERIC through DOUBLE are consecutive JDBC codes (NUMERIC, DECIMAL,
					// INTEGER, SMALLINT, FLOAT, REAL, DOUBLE); TINYINT and BIGINT lie outside that
					// range and are listed on their own.
					colAlign[col - 1] = sqlCol == Types.TINYINT || sqlCol == Types.BIGINT || 	// numeric types
						(sqlCol >= Types.NUMERIC && sqlCol <= Types.DOUBLE);
				}
				// Labels and type names are the first two entries of dataRows so they count toward
				// widths; the print loop treats entries 1 and 2 as headers.
				dataRows.add(colLabels);
				String colTypes[] = new String[ncol];
				for (int col = 1; col <= ncol; col++)
				{
					colTypes[col - 1] = describeColumnType(rsmd, col);
					colSizes[col - 1] = Math.max(colSizes[col - 1], colTypes[col - 1].length());
				}
				dataRows.add(colTypes);
				while (rset.next())
				{
					ctRow++;
					String text;
					String rowData[] = new String[ncol];
					for (int col = 1; col <= ncol; col++)
					{
						if (BinaryColumns.isBinaryColumn(rsmd, col))
							text = BinaryColumns.getBinaryText(rset, col);
						else if (QueryTimingFormat.isTimeColumn(rsmd, col))
							text = QueryTimingFormat.getTimeString(rset, col);
						else if (NumericColumns.isFloatingColumn(rsmd, col))
							text = NumericColumns.getFloatingText(rset, col);
						else if (NumericColumns.isDecimalColumn(rsmd, col))
							text = NumericColumns.getDecimalText(rset, col);
						else
						{
							text = rset.getString(col);
							if (text != null)
							{
								QuoteStyle dpyStyle = QuoteStyle.styleFor(text, QuoteStyle.DOUBLED);
								text = ValueQuoter.quoteValue(text, dpyStyle);
								// Cells are already bounded by bars, so the outer double quotes
								// are dropped while inner doubled quotes stay: "ab""c" prints as
								// ab""c.
								if (text.length() > 1 && text.charAt(0) == '"' && text.charAt(text.length() - 1) == '"')
									text = text.substring(1, text.length() - 1);
							}
						}
						// The marker is 6 characters and widens the column like any other value.
						if (text == null)
							text = NULL_MARKER;
						rowData[col - 1] = text;
						colSizes[col - 1] = Math.max(colSizes[col - 1], text.length());
					}
					dataRows.add(rowData);
				}
				// Widths are capped only after every row has been measured; longer cells are cut
				// when printed.
				for (int col = 0; col < ncol; col++)
					colSizes[col] = Math.min(MAX_CELL_WIDTH, colSizes[col]);
				// The widest of "ROW", "TYPE" and the digits of the row count: 12345 rows gives 5.
				int rowLabelSpace = Math.max(Math.max(
					ROW_LABEL.length(), Integer.toString(ctRow).length()), 
					TYPE_LABEL.length());
				int fmtRow = 0;
				int ctRows = 0;
				for (String rowData[] : dataRows)
				{
					// The dash line goes between the type row and the first data row, so it is not
					// printed when the result has no rows.
					if (ctRows == 2)
					{
						os.print('|');
						if (fDisplayLabels)
						{
							String dash = Strings.padRight("", rowLabelSpace, '-');
							os.print(dash);
							os.print('|');
						}
						for (int col = 0; col < ncol; col++)
						{
							String dash = Strings.padRight("", colSizes[col], '-');
							os.print(dash);
							os.print('|');
						}
						os.println();
					}
					ctRows++;
					os.print('|');
					if (fDisplayLabels)
					{
						String rowNum;
						if (ctRows == 1)
							rowNum = Strings.padRight(ROW_LABEL, rowLabelSpace, ' ');
						else if (ctRows == 2)
							rowNum = Strings.padRight(TYPE_LABEL, rowLabelSpace, ' ');
						else
						{
							// fmtRow numbers data rows from 1, while ctRows also counts the two
							// header rows.
							rowNum = Strings.padRight(Integer.toString(++fmtRow), rowLabelSpace, ' ');
						}
						os.print(rowNum);
						os.print('|');
					}
					for (int col = 0; col < ncol; col++)
					{
						String curField;
						if (colAlign[col])
						{
							curField = Strings.padRight(rowData[col], colSizes[col], ' ');
							// A cut cell keeps colSizes-1 characters of the padded text plus an
							// ellipsis; numeric columns put the ellipsis in front, others at the
							// end.
							if (rowData[col].length() > colSizes[col])
								curField = '\u2026' + curField.substring(0, colSizes[col] - 1);
						}
						else
						{
							curField = Strings.padLeft(rowData[col], colSizes[col], ' ');
							if (rowData[col].length() > colSizes[col])
								curField = curField.substring(0, colSizes[col] - 1) + '\u2026';
						}
						os.print(curField);
						os.print('|');
					}
					os.println();
				}
				os.flush();
			}
			// The count excludes the label and type rows.
			return ctRow;
		}
		
		/**
		 * Describe the type of a column from a passed-in meta-data object. Strings, binary 
		 * and large object types show their precision, decimal types their precision and 
		 * scale, and time and timestamp types their scale. 
		 * 
		 * @param rsmd the metadata object to get information from
		 * 
		 * @param col the column to describe
		 * 
		 * @return the description to show
		 * 
		 * @exception java.sql.SQLException if an access error occurs
		 */
		public static String describeColumnType(ResultSetMetaData rsmd, int col)
			throws SQLException
		{
			// Examples: VARCHAR(255), DECIMAL(10,2), TIMESTAMP(3); other types show the bare type
			// name.
			switch (rsmd.getColumnType(col))
			{
				case Types.CHAR: case Types.VARCHAR:
				case Types.LONGVARCHAR: case Types.BLOB: 
				case Types.CLOB:
				case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY:
					return String.format("%s(%d)", rsmd.getColumnTypeName(col), 
						rsmd.getPrecision(col));
				case Types.DECIMAL: case Types.NUMERIC:
					return String.format("%s(%d,%d)", rsmd.getColumnTypeName(col), 
						rsmd.getPrecision(col), rsmd.getScale(col));
				case Types.TIME: case Types.TIMESTAMP:
					return String.format("%s(%d)", rsmd.getColumnTypeName(col), 
						rsmd.getScale(col));
				default:
					return rsmd.getColumnTypeName(col);
			}
		}
}
