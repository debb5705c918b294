package com.welrovo.jdbc.informix.base;

import java.sql.ResultSetMetaData;

/**
 * A result column as ResultSetMetaData reports it, plus the value the last row held (data) and
 * the kind of value it is read as (valueType, TypeConstants).
 */
public class ColumnInfo
{
  public String columnName = "";
  public String columnLabel;
  public String tableName = "";
  public String schemaName = "";
  public String typeName = "";
  public int jdbcType;
  public int dataType;
  public int sqlType;
  public int valueType = TypeConstants.STRING;
  public int precision;
  public int scale;
  public int columnSize;
  public int minSize;
  public int nullFlag = ResultSetMetaData.columnNullableUnknown;
  public int nullable = ResultSetMetaData.columnNullableUnknown;
  public boolean signed = true;
  public boolean variableLength;
  public boolean autoIncrement;
  public boolean writable = true;
  public boolean readOnly;
  public boolean currency;
  public boolean caseSensitive;
  public int protocolFlags;
  public String text;
  public String displayText;
  public Object data;

  public void setJdbcType (int type)
  {
    // Both fields take the same type.
    jdbcType = type;
    dataType = type;
  }

  public int getNullable ()
  {
    // A known nullFlag wins; nullable is used only while nullFlag is columnNullableUnknown.
    return nullFlag != ResultSetMetaData.columnNullableUnknown ? nullFlag : nullable;
  }

  public String getLabel ()
  {
    // Falls back to columnName when no label was set.
    return columnLabel != null ? columnLabel : columnName;
  }

  /** The text of the statement the column came from, where the engine can tell it. */
  public String getSourceText ()
  {
    // Always null in this class.
    return null;
  }
}
