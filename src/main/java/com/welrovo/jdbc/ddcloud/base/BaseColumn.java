/*
 * Holds a column's description in public fields that callers fill in directly. The three-argument
 * constructor sets up a read-only, nullable, searchable column for catalog results.
 */
package com.welrovo.jdbc.ddcloud.base;

/**
 * Description of a result set column, as ResultSetMetaData reports it.
 */
public class BaseColumn
{
    public int sqlType;
    public int precision;
    public int scale;
    /** java.sql.ResultSetMetaData.columnNoNulls, columnNullable or columnNullableUnknown. */
    public int nullability = java.sql.ResultSetMetaData.columnNullableUnknown;
    public String typeName;
    public boolean signed;
    public int displaySize;
    public boolean autoIncrement;
    public boolean currency;
    public boolean caseSensitive;
    public boolean searchable;
    public boolean readOnly;
    public boolean writable;
    public String catalogName = "";
    public String schemaName = "";
    public String tableName = "";
    public String name;
    public String label;
    public int internalType;

    public BaseColumn()
    {
    }

    public BaseColumn(int sqlType)
    {
        this.sqlType = sqlType;
    }

    /** A column of a catalog function's result: its name, type and width. */
    public BaseColumn(String name, int sqlType, int precision)
    {
        this(sqlType);
        this.name = name;
        this.label = name;
        this.precision = precision;
        // The display size is taken to be the precision, so a VARCHAR of width 128 displays in 128
        // characters.
        this.displaySize = precision;
        // The type name comes from JDBCType, so Types.VARCHAR gives "VARCHAR"; a code with no
        // JDBCType makes valueOf throw IllegalArgumentException.
        this.typeName = java.sql.JDBCType.valueOf(sqlType).getName();
        this.searchable = true;
        this.readOnly = true;
        this.nullability = java.sql.ResultSetMetaData.columnNullable;
        // signed is true only for INTEGER and SMALLINT columns.
        this.signed = sqlType == java.sql.Types.INTEGER || sqlType == java.sql.Types.SMALLINT;
    }
}
