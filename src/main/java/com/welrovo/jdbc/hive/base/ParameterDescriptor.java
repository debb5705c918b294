package com.welrovo.jdbc.hive.base;

import java.sql.Types;

/**
 * What is known of a parameter's column: its JDBC and internal types, type name, mode,
 * nullability, precision, scale, Java class and flags.
 */
public class ParameterDescriptor
{
  public String typeName;
  public int sqlType = Types.OTHER;
  public int internalType;
  public int mode;
  /**
   * 2 is the JDBC code for nullability unknown (ParameterMetaData.parameterNullableUnknown).
   */
  public int nullable = 2;
  public int precision;
  public int scale;
  public String className;
  public boolean signed;
  public int flags;

  public void setType(int sqlType)
  {
    this.sqlType = sqlType;
    // Keeps internalType in step with sqlType; a JDBC type with no mapping gives 0.
    this.internalType = TypeConverter.internalTypeForSqlType(sqlType);
  }
}
