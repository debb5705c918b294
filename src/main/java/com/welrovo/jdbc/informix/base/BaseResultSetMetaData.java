/*
 * Answers JDBC column-metadata questions from the ColumnInfo entries in the given ColumnList.
 * Every per-column call goes through col, which checks the 1-based index against columns.count(0)
 * and then fetches the entry. Most answers are plain field reads. Searchable, catalog name and
 * definitely-writable are fixed replies that no column affects. getColumnClassName derives a Java
 * class name from the column's JDBC type code.
 */
package com.welrovo.jdbc.informix.base;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * ResultSetMetaData from the columns the engine described.
 */
public class BaseResultSetMetaData implements ResultSetMetaData
{
  /**
   * Held as passed in, with no checks: if it is null, the first call to getColumnCount or col
   * fails with NullPointerException.
   */
  private final ColumnList columns;

  public BaseResultSetMetaData (ColumnList columns)
  {
    this.columns = columns;
  }

  /**
   * Accepts only 1 through the column count. With 3 columns, indexes 0 and 4 throw SQLException
   * with SQLState 07009, while 1, 2 and 3 reach getColumn unchanged, so getColumn is handed JDBC's
   * 1-based numbering.
   */
  private ColumnInfo col (int i) throws SQLException
  {
    if (i < 1 || i > columns.count (0))
      throw new SQLException ("Invalid column index " + i + ".", "07009");
    return columns.getColumn (i);
  }

  @Override public int getColumnCount () throws SQLException { return columns.count (0); }
  @Override public boolean isAutoIncrement (int i) throws SQLException { return col (i).autoIncrement; }
  @Override public boolean isCaseSensitive (int i) throws SQLException { return col (i).caseSensitive; }
  /**
   * Every valid index answers true; an out-of-range index also answers true here, because col is
   * not called.
   */
  @Override public boolean isSearchable (int i) throws SQLException { return true; }
  @Override public boolean isCurrency (int i) throws SQLException { return col (i).currency; }
  @Override public int isNullable (int i) throws SQLException { return col (i).getNullable (); }
  @Override public boolean isSigned (int i) throws SQLException { return col (i).signed; }
  /**
   * The larger of the two sizes is reported: columnSize 10 and precision 15 give 15. col runs
   * twice, so the index is checked twice.
   */
  @Override public int getColumnDisplaySize (int i) throws SQLException { return Math.max (col (i).columnSize, col (i).precision); }
  @Override public String getColumnLabel (int i) throws SQLException { return col (i).getLabel (); }
  @Override public String getColumnName (int i) throws SQLException { return col (i).columnName; }
  @Override public String getSchemaName (int i) throws SQLException { return col (i).schemaName; }
  @Override public int getPrecision (int i) throws SQLException { return col (i).precision; }
  @Override public int getScale (int i) throws SQLException { return col (i).scale; }
  @Override public String getTableName (int i) throws SQLException { return col (i).tableName; }
  /**
   * Gives an empty string for any index, even an invalid one, since col is not called.
   */
  @Override public String getCatalogName (int i) throws SQLException { return ""; }
  @Override public int getColumnType (int i) throws SQLException { return col (i).jdbcType; }
  @Override public String getColumnTypeName (int i) throws SQLException { return col (i).typeName; }
  @Override public boolean isReadOnly (int i) throws SQLException { return col (i).readOnly; }
  @Override public boolean isWritable (int i) throws SQLException { return col (i).writable; }
  /**
   * Always false, whatever the writable field says, and an invalid index is not rejected here.
   */
  @Override public boolean isDefinitelyWritable (int i) throws SQLException { return false; }

  /**
   * Maps the column's JDBC type code to a class name. BIT and BOOLEAN share Boolean, FLOAT and
   * DOUBLE share Double, and the three binary codes give "[B", the byte-array class name. Any
   * other code, including character and unlisted types, falls to java.lang.String.
   */
  @Override
  public String getColumnClassName (int i) throws SQLException
  {
    switch (col (i).jdbcType)
    {
      case java.sql.Types.BIT: case java.sql.Types.BOOLEAN: return "java.lang.Boolean";
      case java.sql.Types.SMALLINT: return "java.lang.Short";
      case java.sql.Types.INTEGER: return "java.lang.Integer";
      case java.sql.Types.BIGINT: return "java.lang.Long";
      case java.sql.Types.REAL: return "java.lang.Float";
      case java.sql.Types.FLOAT: case java.sql.Types.DOUBLE: return "java.lang.Double";
      case java.sql.Types.DECIMAL: case java.sql.Types.NUMERIC: return "java.math.BigDecimal";
      case java.sql.Types.DATE: return "java.sql.Date";
      case java.sql.Types.TIME: return "java.sql.Time";
      case java.sql.Types.TIMESTAMP: return "java.sql.Timestamp";
      case java.sql.Types.BLOB: return "java.sql.Blob";
      case java.sql.Types.CLOB: return "java.sql.Clob";
      case java.sql.Types.LONGVARBINARY: case java.sql.Types.VARBINARY: case java.sql.Types.BINARY: return "[B";
      default: return "java.lang.String";
    }
  }

  /**
   * Succeeds only when this object is already an instance of iface. For example,
   * ResultSetMetaData.class returns this, while any other interface throws
   * SQLFeatureNotSupportedException.
   */
  @Override
  public <T> T unwrap (Class<T> iface) throws SQLException
  {
    if (iface.isInstance (this))
      return iface.cast (this);
    throw new java.sql.SQLFeatureNotSupportedException ("unwrap");
  }

  /**
   * Applies the same isInstance test as unwrap, so a true answer here means unwrap with that class
   * will succeed.
   */
  @Override
  public boolean isWrapperFor (Class<?> iface) throws SQLException
  {
    return iface.isInstance (this);
  }
}
