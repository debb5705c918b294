package com.welrovo.jdbc.informix.base;

/**
 * What is known of a parameter (ParameterMetaData): type, precision, scale, nullability, mode.
 */
public class ColumnMetadata
{
  public int dataType;
  public int precision;
  public int scale;
  public String typeName;
  /**
   * Nullability and mode start as unknown, and signed starts as false.
   */
  public int nullable = java.sql.ParameterMetaData.parameterNullableUnknown;
  public boolean signed;
  public int parameterMode = java.sql.ParameterMetaData.parameterModeUnknown;

  public void setDataType (int dataType)
  {
    this.dataType = dataType;
  }
}
