package com.welrovo.jdbc.mongodb.base;

/**
 * One cached row for CachedRowsSource, which serves these fields as columns 1 to 4 in declaration
 * order.
 */
public class ColumnInfo3
{
	private static String footprint;

	static
	{
		footprint = "$Revision$";
	}

	public String name;

	public Integer ordinal;

	public String qualifier;

	public String description;

	public ColumnInfo3()
	{
	}
}
