package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/**
 * Result set over the elements of an SQL ARRAY (see BaseArray.getResultSet): one row per element,
 * with the element as its one column. Elements that are not values yet are made into values of
 * the type their Java class maps to.
 */
public class ObjectArrayResultSet extends AbstractResultSet
{
	private static String footprint = "$Revision$";

	private final Object[] rows;

	public ObjectArrayResultSet(Object[] rows, int elementFlags, AbstractProtocolHandler settings)
	{
		this.rows = rows;
		this.dataFactory = settings;
		// Rows are numbered from 1; 0 means positioned before the first row.
		currentRow = 0;
		// A null array gives a result set with no rows.
		rowCount = rows == null ? 0 : rows.length;
	}

	@Override
	public int getResultSetType()
	{
		return java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	@Override
	public BaseData getColumnInfo(int column, int type) throws SQLException
	{
		// currentRow is 1-based, so this needs the cursor on a row; before the first row it
		// indexes -1. column and type are ignored because each row has one column.
		Object element = rows[currentRow - 1];
		if (element instanceof BaseData)
			return (BaseData) element;
		// Elements that are not BaseData yet get a new value of the SQL type their Java class maps
		// to.
		return dataFactory.create(BaseData.getTypeCode(BaseData.getSqlTypeFor(element)),
				DefaultTypeDescriptor.DEFAULT, element);
	}
}
