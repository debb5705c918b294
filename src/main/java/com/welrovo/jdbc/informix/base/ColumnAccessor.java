package com.welrovo.jdbc.informix.base;

/**
 * Reads the data of the current row's columns by 1-based number.
 */
public class ColumnAccessor
{
  private final ColumnList columns;

  public ColumnAccessor (ColumnList columns)
  {
    this.columns = columns;
  }

  public Object getData (int index)
  {
    // The index is 1-based, and the data is what the last row left in the column.
    return columns.getColumn (index).data;
  }

  public int getColumnCount ()
  {
    // 0 asks for all columns.
    return columns.count (0);
  }
}
