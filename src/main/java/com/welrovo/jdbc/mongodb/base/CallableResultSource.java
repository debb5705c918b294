/*
 * Presents a CallableResult as a result set whose rows are its ColumnInfo2 entries, using the
 * cursor fields inherited from AbstractResultSet. getColumnInfo reads the entry under the cursor
 * and wraps one of its fields in a BaseData object made by dataFactory, picking string, short,
 * integer or boolean data by column number.
 */
package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

public class CallableResultSource extends AbstractResultSet
{
    private static String	footprint			= "$Revision$";
    private CallableResult	columnInfoList;

    /**
     * The list is stored by reference, not copied. rowCount is taken from its count at this
     * moment, and currentRow 0 puts the cursor before the first row.
     */
    public CallableResultSource(CallableResult cArray) {
    	columnInfoList = cArray;
    	currentRow = 0;
    	rowCount = cArray.getCount();
    }

	@Override
	public void close() throws SQLException
	{ }

	@Override
	public int getType2()
	{
		return 2;
	}

	@Override
	public BaseData getColumnInfo(int column, int type) throws SQLException
	{
		// The cursor is one-based: currentRow 1 reads list index 0. A cursor still at its starting
		// value 0 would ask the list for index -1, so the cursor must be on a row before any
		// column is read.
		ColumnInfo2 ci = columnInfoList.get(currentRow - 1);
		BaseData data = null;

		// column picks the metadata column. 16 and 17 always give a null integer. Any other unlisted
		// column returns null.
		switch (column)
		{
			case 1: // InfoCatalog,
				data = dataFactory.newStringData();
				data.setString(ci.catalog);
				break;
			case 2: // InfoDataType
				data = dataFactory.newShortData();
				data.setValue(ci.dataType);
				break;
			case 3: // InfoColumnSize
				data = dataFactory.newIntegerData();
				data.setValue(ci.columnSize);
				break;
			case 4: // InfoSchemaName
				data = dataFactory.newStringData();
				data.setString(ci.schemaName);
				break;
			case 5: // InfoTableName
				data = dataFactory.newStringData();
				data.setString(ci.tableName);
				break;
			case 6: // InfoColumnName
				data = dataFactory.newStringData();
				data.setString(ci.columnName);
				break;
			case 7: // InfoDecimalDigits
				data = dataFactory.newShortData();
				data.setValue(ci.decimalDigits);
				break;
			case 8: // InfoCaseSensitive
				data = dataFactory.newBooleanData();
				data.setValue(ci.caseSensitive);
				break;
			case 9: // InfoRadix
				data = dataFactory.newShortData();
				data.setValue(ci.radix);
				break;
			case 10: // InfoNullable
				data = dataFactory.newBooleanData();
				data.setValue(ci.nullable);
				break;
			case 11: // InfoSearchable
				data = dataFactory.newBooleanData();
				data.setValue(ci.searchable);
				break;
			case 12: // InfoSigned
				data = dataFactory.newBooleanData();
				data.setValue(ci.signed);
				break;
			case 13: // InfoTypeName
				data = dataFactory.newStringData();
				data.setString(ci.typeName);
				break;
			case 14: // InfoSqlDataType
				data = dataFactory.newShortData();
				data.setValue(ci.sqlDataType);
				break;
			case 15: // InfoSqlDateTimeSub
				data = dataFactory.newShortData();
				data.setValue(ci.sqlDateTimeSub);
				break;
			case 16:
			case 17:
				data = dataFactory.newIntegerData();
				data.setNull();
				break;
			case 18: // InfoCharOctetLength
				data = dataFactory.newIntegerData();
				data.setValue(ci.charOctetLength);
				break;
		}

		return data;
	}
}
