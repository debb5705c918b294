/*
 * Reports column metadata for a result set from an array of BaseColumn descriptions, indexed from
 * 1. Each per-column lookup goes through col, which checks the index and throws a SQLException
 * built by the shared BaseExceptions. Precision, scale and display size are derived from the JDBC
 * type code and, for numeric and character columns, from the packed type modifier. Fixed answers
 * are given for catalog, searchability and writability.
 */
package com.welrovo.jdbc.postgresql.base;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Describes the columns of a result set from their BaseColumn descriptions.
 */
public class BaseResultSetMetaData implements ResultSetMetaData
{
  /**
   * Held by reference as passed in, so later changes to the caller's array show through here.
   */
  private final BaseColumn[] columns;
  private final BaseExceptions exceptions;

  public BaseResultSetMetaData(BaseColumn[] columns, BaseExceptions exceptions)
  {
    this.columns = columns;
    this.exceptions = exceptions;
  }

  private BaseColumn col(int column) throws SQLException
  {
    // Valid indexes run from 1 to columns.length; with an empty array every index fails.
    if (column < 1 || column > columns.length)
    {
      // The SQLState 07009 marks an invalid descriptor index.
      throw exceptions.newExceptionFromMessage("Column index " + column + " is out of range.", "07009", 0, null);
    }
    return columns[column - 1];
  }

  @Override
  public int getColumnCount() throws SQLException
  {
    return columns.length;
  }

  @Override
  public boolean isAutoIncrement(int column) throws SQLException
  {
    return col(column).autoIncrement;
  }

  @Override
  public boolean isCaseSensitive(int column) throws SQLException
  {
    int t = col(column).jdbcType;
    // Only these four type codes count as case sensitive, so numeric and date columns report
    // false.
    return t == Types.CHAR || t == Types.VARCHAR || t == Types.LONGVARCHAR || t == Types.OTHER;
  }

  @Override
  public boolean isSearchable(int column) throws SQLException
  {
    return true;
  }

  @Override
  public boolean isCurrency(int column) throws SQLException
  {
    // The match is exact and case sensitive against the stored type name.
    return "money".equals(col(column).typeName);
  }

  @Override
  public int isNullable(int column) throws SQLException
  {
    return col(column).nullable;
  }

  @Override
  public boolean isSigned(int column) throws SQLException
  {
    switch (col(column).jdbcType)
    {
      case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.REAL: case Types.DOUBLE:
      case Types.FLOAT: case Types.NUMERIC: case Types.DECIMAL: return true;
      default: return false;
    }
  }

  @Override
  public int getColumnDisplaySize(int column) throws SQLException
  {
    BaseColumn c = col(column);
    switch (c.jdbcType)
    {
      case Types.SMALLINT: return 6;
      case Types.INTEGER: return 11;
      case Types.BIGINT: return 20;
      case Types.REAL: return 15;
      case Types.DOUBLE: return 25;
      case Types.BIT: case Types.BOOLEAN: return 1;
      case Types.DATE: return 13;
      case Types.TIME: return 15;
      case Types.TIMESTAMP: return 29;
      case Types.TIMESTAMP_WITH_TIMEZONE: return 35;
      // The fallback uses the precision when it is known. A VARCHAR with type modifier 24 has
      // precision 20, so its display size is 20. A type with precision 0, such as LONGVARCHAR,
      // reports Integer.MAX_VALUE.
      default: return getPrecision(column) > 0 ? getPrecision(column) : Integer.MAX_VALUE;
    }
  }

  @Override
  public String getColumnLabel(int column) throws SQLException
  {
    // The label and the name come from the same field, so the label never differs from the name.
    return col(column).name;
  }

  @Override
  public String getColumnName(int column) throws SQLException
  {
    return col(column).name;
  }

  @Override
  public String getSchemaName(int column) throws SQLException
  {
    return col(column).schemaName;
  }

  @Override
  public int getPrecision(int column) throws SQLException
  {
    BaseColumn c = col(column);
    switch (c.jdbcType)
    {
      case Types.SMALLINT: return 5;
      case Types.INTEGER: return 10;
      case Types.BIGINT: return 19;
      case Types.REAL: return 8;
      case Types.DOUBLE: return 17;
      case Types.NUMERIC: case Types.DECIMAL:
        // The modifier holds ((precision << 16) | scale) + 4. Values below 4 mean no declared
        // size, so 0 is returned. For example, 655366 minus 4 gives 655362, and shifting right by
        // 16 yields precision 10.
        return c.typeModifier >= 4 ? ((c.typeModifier - 4) >> 16) & 0xFFFF : 0;
      case Types.CHAR: case Types.VARCHAR:
        // For character types the modifier is the length plus 4, so 24 gives 20.
        return c.typeModifier >= 4 ? c.typeModifier - 4 : 0;
      default: return 0;
    }
  }

  @Override
  public int getScale(int column) throws SQLException
  {
    BaseColumn c = col(column);
    if ((c.jdbcType == Types.NUMERIC || c.jdbcType == Types.DECIMAL) && c.typeModifier >= 4)
    {
      // The low 16 bits after removing 4 are the scale: 655362 & 0xFFFF gives 2.
      return (c.typeModifier - 4) & 0xFFFF;
    }
    return 0;
  }

  @Override
  public String getTableName(int column) throws SQLException
  {
    return col(column).tableName;
  }

  @Override
  public String getCatalogName(int column) throws SQLException
  {
    return "";
  }

  @Override
  public int getColumnType(int column) throws SQLException
  {
    return col(column).jdbcType;
  }

  @Override
  public String getColumnTypeName(int column) throws SQLException
  {
    return col(column).typeName;
  }

  @Override
  public boolean isReadOnly(int column) throws SQLException
  {
    return false;
  }

  @Override
  public boolean isWritable(int column) throws SQLException
  {
    return true;
  }

  @Override
  public boolean isDefinitelyWritable(int column) throws SQLException
  {
    return false;
  }

  @Override
  public String getColumnClassName(int column) throws SQLException
  {
    switch (col(column).jdbcType)
    {
      case Types.BIT: case Types.BOOLEAN: return "java.lang.Boolean";
      case Types.SMALLINT: case Types.INTEGER: return "java.lang.Integer";
      case Types.BIGINT: return "java.lang.Long";
      case Types.REAL: return "java.lang.Float";
      case Types.DOUBLE: case Types.FLOAT: return "java.lang.Double";
      case Types.NUMERIC: case Types.DECIMAL: return "java.math.BigDecimal";
      case Types.DATE: return "java.sql.Date";
      case Types.TIME: return "java.sql.Time";
      case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return "java.sql.Timestamp";
      // "[B" is the JVM class name of byte[].
      case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: return "[B";
      // Types not listed fall back to the class name stored on the column.
      default: return col(column).className;
    }
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    if (iface.isInstance(this)) return iface.cast(this);
    // Only types this object already is can be unwrapped; any other type gets SQLState HY000.
    throw exceptions.newExceptionFromMessage("Not a wrapper for " + iface.getName(), "HY000", 0, null);
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return iface.isInstance(this);
  }
}
