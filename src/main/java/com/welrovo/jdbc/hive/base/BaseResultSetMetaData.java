/*
 * Implements ResultSetMetaData by reading ColumnDef fields from a ColumnList, with every column
 * getter going through col for the range check. Where a field is absent, it falls back: the label
 * to the name, the display size to the precision, the type name to the JDBCType name, and null
 * schema, table and catalog names to empty strings. classNameFor is shared with the parameter
 * metadata, so both report the same Java class for a JDBC type.
 */
package com.welrovo.jdbc.hive.base;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Result-set metadata over a column list; columns are numbered from 1 and a number outside the
 * list is error 6010 (07009).
 */
public class BaseResultSetMetaData implements ResultSetMetaData
{
  private final ColumnList columns;
  private final BaseExceptions exceptions;

  public BaseResultSetMetaData(ColumnList columns, BaseExceptions exceptions)
  {
    this.columns = columns;
    this.exceptions = exceptions;
  }

  /**
   * Passes the 1-based number on to getColumn unchanged. A number of 0, a negative number or one
   * past size() fails with 6010 under SQLState 07009 before reaching the list.
   */
  private ColumnDef col(int column) throws SQLException
  {
    if (column < 1 || column > columns.size()) throw exceptions.createWithState(6010, "07009");
    return columns.getColumn(column);
  }

  /** The Java class a value of the JDBC type is read as. */
  static String classNameFor(int sqlType)
  {
    // TINYINT and SMALLINT map to Integer, as in JDBC's getObject mapping, and "[B" is the name
    // Class.getName gives byte[]. A type not listed, including OTHER and JAVA_OBJECT, gives
    // java.lang.Object.
    switch (sqlType)
    {
      case Types.BIT: case Types.BOOLEAN: return "java.lang.Boolean";
      case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return "java.lang.Integer";
      case Types.BIGINT: return "java.lang.Long";
      case Types.REAL: return "java.lang.Float";
      case Types.FLOAT: case Types.DOUBLE: return "java.lang.Double";
      case Types.NUMERIC: case Types.DECIMAL: return "java.math.BigDecimal";
      case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: return "[B";
      case Types.DATE: return "java.sql.Date";
      case Types.TIME: return "java.sql.Time";
      case Types.TIMESTAMP: return "java.sql.Timestamp";
      case Types.BLOB: return "java.sql.Blob";
      case Types.CLOB: return "java.sql.Clob";
      case Types.NCLOB: return "java.sql.NClob";
      case Types.ARRAY: return "java.sql.Array";
      case Types.STRUCT: return "java.sql.Struct";
      case Types.SQLXML: return "java.sql.SQLXML";
      case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR: case Types.LONGNVARCHAR: return "java.lang.String";
      default: return "java.lang.Object";
    }
  }

  public int getColumnCount() { return columns.size(); }
  public boolean isAutoIncrement(int column) throws SQLException { return col(column).autoIncrement; }
  public boolean isCaseSensitive(int column) throws SQLException { return col(column).caseSensitive; }
  public boolean isSearchable(int column) throws SQLException { return col(column).searchable; }
  public boolean isCurrency(int column) throws SQLException { return col(column).currency; }
  public int isNullable(int column) throws SQLException { return col(column).nullable; }
  public boolean isSigned(int column) throws SQLException { return col(column).signed; }

  public int getColumnDisplaySize(int column) throws SQLException
  {
    ColumnDef c = col(column);
    // A display size of 0 or less is taken as unknown: with displaySize 0 and precision 10, the
    // answer is 10.
    return c.displaySize > 0 ? c.displaySize : c.precision;
  }

  public String getColumnLabel(int column) throws SQLException
  {
    ColumnDef c = col(column);
    // A column with no label is labelled by its name.
    return c.label != null ? c.label : c.name;
  }

  public String getColumnName(int column) throws SQLException { return col(column).name; }
  public String getSchemaName(int column) throws SQLException { return nz(col(column).schemaName); }
  public int getPrecision(int column) throws SQLException { return col(column).precision; }
  public int getScale(int column) throws SQLException { return col(column).scale; }
  public String getTableName(int column) throws SQLException { return nz(col(column).tableName); }
  public String getCatalogName(int column) throws SQLException { return nz(col(column).catalogName); }
  public int getColumnType(int column) throws SQLException { return col(column).type; }

  public String getColumnTypeName(int column) throws SQLException
  {
    ColumnDef c = col(column);
    if (c.typeName != null) return c.typeName;
    try
    {
      // JDBCType.valueOf rejects codes it does not define with IllegalArgumentException, so such a
      // column is named OTHER instead of failing the call.
      return JDBCType.valueOf(c.type).getName();
    }
    catch (IllegalArgumentException e)
    {
      return "OTHER";
    }
  }

  public boolean isReadOnly(int column) throws SQLException { return col(column).readOnly; }
  public boolean isWritable(int column) throws SQLException { return !col(column).readOnly; }
  /**
   * Never claims that a write surely succeeds, whatever readOnly holds.
   */
  public boolean isDefinitelyWritable(int column) throws SQLException { return false; }
  public String getColumnClassName(int column) throws SQLException { return classNameFor(col(column).type); }

  /** The driver's flags of the column. */
  public int getColumnFlags(int column) throws SQLException { return col(column).flags; }

  /** The internal type (see TypeConverter) values of the column are held as. */
  public int getInternalType(int column) throws SQLException { return col(column).getInternalType(); }

  private static String nz(String s)
  {
    // JDBC reports an inapplicable schema, table or catalog name as the empty string, so null
    // becomes "".
    return s == null ? "" : s;
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    T result = (T) WrapperSupport.unwrap(iface, this);
    if (result == null) throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName(), "HY000");
    return result;
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    return WrapperSupport.isWrapperFor(iface, this);
  }
}
