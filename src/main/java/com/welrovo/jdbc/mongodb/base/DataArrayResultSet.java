package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/**
 * Result set over rows of values already made (such as the generated keys of a prepared
 * statement): values[row][column], rows and columns counted from 0 here and from 1 outside.
 */
public class DataArrayResultSet extends AbstractResultSet
{
	private static String footprint = "$Revision$";

	private final BaseData[][] values;

	public DataArrayResultSet(BaseData[][] values)
	{
		this.values = values;
		// Rows are numbered from 1; 0 means positioned before the first row.
		currentRow = 0;
		// A null array gives an empty result with no rows.
		rowCount = values == null ? 0 : values.length;
	}

	@Override
	public int getResultSetType()
	{
		return java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	@Override
	public BaseData getColumnInfo(int column, int type) throws SQLException
	{
		// Row 1 and column 1 read values[0][0]; type is not used. Before the first row (currentRow
		// 0) or out of range, an ArrayIndexOutOfBoundsException is thrown.
		return values[currentRow - 1][column - 1];
	}
}
