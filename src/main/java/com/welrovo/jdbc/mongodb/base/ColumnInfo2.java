/*
 * Mutable holder for one column's metadata. Its fields are boxed, so each may be left null;
 * CallableResultSource reads them by column number.
 */
package com.welrovo.jdbc.mongodb.base;

public class ColumnInfo2
{
    private static String	footprint		= "$Revision$";

    public String	catalog;

    public Short			dataType;

    public Integer		columnSize;

    public String	schemaName;

    public String	tableName;

    public String	columnName;

    public Short			decimalDigits;

    public Boolean	caseSensitive;

    public Short			radix;

    public Boolean	nullable;

    public Boolean	searchable;

    public Boolean	signed;

    public String	typeName;

    public Short			sqlDataType;

    public Short			sqlDateTimeSub;

    public Integer		charOctetLength;

    public ColumnInfo2()
	{
	}

	/**
	 * Copies each field reference into a new instance, so both objects share the same String and
	 * boxed values. Reassigning a field on one leaves the other unchanged. A null argument throws
	 * NullPointerException on the first field read.
	 */
	public static ColumnInfo2 copyOf(ColumnInfo2 ci)
	{
		ColumnInfo2 newCi = new ColumnInfo2();

		newCi.catalog = ci.catalog;
		newCi.dataType = ci.dataType;
		newCi.columnSize = ci.columnSize;
		newCi.schemaName = ci.schemaName;
		newCi.tableName = ci.tableName;
		newCi.columnName = ci.columnName;
		newCi.decimalDigits = ci.decimalDigits;
		newCi.caseSensitive = ci.caseSensitive;
		newCi.radix = ci.radix;
		newCi.nullable = ci.nullable;
		newCi.searchable = ci.searchable;
		newCi.signed = ci.signed;
		newCi.typeName = ci.typeName;
		newCi.sqlDataType = ci.sqlDataType;
		newCi.sqlDateTimeSub = ci.sqlDateTimeSub;
		newCi.charOctetLength = ci.charOctetLength;

		return newCi;
	}

}
