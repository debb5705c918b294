/*
 * Presents a CachedRows list as a result set in which each stored ColumnInfo3 is one row. The row
 * count is taken from the list size at construction, and currentRow starts at 0.
 */
package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

public class CachedRowsSource extends AbstractResultSet
{
	private static String footprint;

	private CachedRows rows;

	static
	{
		footprint = "$Revision$";
	}

	public CachedRowsSource(CachedRows cachedRows)
	{
		rows = cachedRows;
		currentRow = 0;
		rowCount = cachedRows.getColumnCount();
	}

	@Override
	public void close() throws SQLException
	{
	}

	@Override
	public int getResultSetType()
	{
		return 2;
	}

	@Override
	public BaseData getColumnInfo(int index, int type) throws SQLException
	{
		// currentRow is one-based, so it must be at least 1 before this runs, and row n reads list
		// entry n-1; indices 1 to 4 return name, ordinal, qualifier and description, and any other
		// index returns null.
		ColumnInfo3 column = rows.getColumn(currentRow - 1);
		BaseData data = null;
		switch (index)
		{
		case 1:
		{
			data = dataFactory.create(10, DefaultTypeDescriptor.DEFAULT, column.name);
			break;
		}
		case 2:
		{
			data = dataFactory.create(4, DefaultTypeDescriptor.DEFAULT, column.ordinal);
			break;
		}
		case 3:
		{
			data = dataFactory.create(10, DefaultTypeDescriptor.DEFAULT, column.qualifier);
			break;
		}
		case 4:
		{
			data = dataFactory.create(10, DefaultTypeDescriptor.DEFAULT, column.description);
			break;
		}
		default:
			break;
		}
		return data;

	}
}
