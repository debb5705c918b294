package com.welrovo.jdbc.informix.base;

/**
 * Columns by 1-based number.
 */
public interface ColumnSet
{
  /** The number of columns; 0 asks for all of them. */
  int getColumnCount (int kind);

  /**
   * The index is 1-based, from 1 to getColumnCount(0).
   */
  ColumnInfo getColumn (int index);
}
