package com.welrovo.jdbc.hive.base;

/**
 * The description of one result column: JDBC type, name, label and the flags result-set metadata
 * reports.
 */
public class ColumnDef
{
  public int type;
  public String name;
  public String label;
  public String typeName;
  public String tableName;
  public String schemaName;
  public String catalogName;
  public int precision;
  public int scale;
  public int displaySize;
  /**
   * 2 is ResultSetMetaData.columnNullableUnknown, reported until something sets the column's
   * nullability.
   */
  public int nullable = 2;
  public boolean signed;
  public boolean caseSensitive;
  public boolean autoIncrement;
  public boolean readOnly;
  public boolean currency;
  public boolean searchable = true;
  public int flags;

  public ColumnDef(int type)
  {
    this.type = type;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  /**
   * Derived from type on each call, so it follows any later setType.
   */
  int getInternalType()
  {
    return TypeConverter.internalTypeForSqlType(type);
  }
}
