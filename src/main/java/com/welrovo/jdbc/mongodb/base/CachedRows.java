/*
 * Holds an ordered list of ColumnInfo3 entries that CachedRowsSource reads back by position, one
 * entry per result row.
 */
package com.welrovo.jdbc.mongodb.base;

public class CachedRows
{
	private static String footprint;
	com.welrovo.jdbc.mongodb.util.LongList columns;

	static
	{
		footprint = "$Revision$";
	}

	public CachedRows()
	{
		columns = new com.welrovo.jdbc.mongodb.util.LongList();
	}

	public void addColumn(ColumnInfo3 column)
	{
		columns.addElement(column);
	}

	public ColumnInfo3 getColumn(int index)
	{
		return (ColumnInfo3) columns.elementAt(index);
	}

	public int getColumnCount()
	{
		return columns.size();
	}
}
