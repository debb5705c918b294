package com.welrovo.jdbc.postgresql.base;

import java.sql.ResultSetMetaData;

/**
 * Description of one result column: its name, its server type (oid, modifier) and the JDBC type
 * it maps to.
 */
public class BaseColumn
{
  public String name;
  public int tableOid;
  public int columnNumber;
  public int typeOid;
  public int typeSize;
  public int typeModifier;
  public int jdbcType;
  public String typeName;
  /**
   * Until set, the class is String, nullability unknown, and table and schema names are empty
   * rather than null.
   */
  public String className = "java.lang.String";
  public int nullable = ResultSetMetaData.columnNullableUnknown;
  public boolean autoIncrement;
  public String tableName = "";
  public String schemaName = "";

  public BaseColumn(String name, int jdbcType, String typeName)
  {
    this.name = name;
    this.jdbcType = jdbcType;
    this.typeName = typeName;
  }
}
