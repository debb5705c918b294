/*
 * Holds ColumnDef entries in the order addColumn receives them and returns them by position from
 * 1, so column n is list element n - 1; of fills a new list by copying each column's answers from
 * a ResultSetMetaData.
 */
package com.welrovo.jdbc.hive.base;

import java.util.ArrayList;

/**
 * The columns of a result, numbered from 1.
 */
public class ColumnList
{
  private final ArrayList<ColumnDef> columns = new ArrayList<ColumnDef>();

  public void addColumn(ColumnDef def)
  {
    columns.add(def);
  }

  public ColumnDef getColumn(int index)
  {
    // Index 1 reads element 0; index 0 or one above size() throws IndexOutOfBoundsException.
    return columns.get(index - 1);
  }

  /** The columns a result set's metadata describes. */
  public static ColumnList of(java.sql.ResultSetMetaData md) throws java.sql.SQLException
  {
    ColumnList list = new ColumnList();
    for (int i = 1; i <= md.getColumnCount(); i++)
    {
      ColumnDef def = new ColumnDef(md.getColumnType(i));
      def.name = md.getColumnName(i);
      def.label = md.getColumnLabel(i);
      def.typeName = md.getColumnTypeName(i);
      def.precision = md.getPrecision(i);
      def.scale = md.getScale(i);
      def.nullable = md.isNullable(i);
      def.signed = md.isSigned(i);
      def.autoIncrement = md.isAutoIncrement(i);
      def.caseSensitive = md.isCaseSensitive(i);
      def.readOnly = md.isReadOnly(i);
      list.addColumn(def);
    }
    return list;
  }

  public int size()
  {
    return columns.size();
  }
}
