package com.welrovo.jdbc.informix.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a result or the parameters a statement described, in order.
 */
public class ColumnList implements ColumnSet
{
  protected final List<ColumnInfo> columns = new ArrayList<> ();

  public ColumnList ()
  {
  }

  public void addColumn (ColumnInfo info)
  {
    columns.add (info);
  }

  public ColumnInfo getColumn (int index)
  {
    // The index is 1-based; 0 or a number past the end throws IndexOutOfBoundsException.
    return columns.get (index - 1);
  }

  public int count (int kind)
  {
    // kind is ignored, so every column counts.
    return columns.size ();
  }

  @Override
  public int getColumnCount (int kind)
  {
    return count (kind);
  }

  public void clear ()
  {
    columns.clear ();
  }

  /** 1-based number of the column with this label or name, ignoring case; 0 when none. */
  public int findColumn (String name)
  {
    // All labels are tried before any name, so a label match wins over an earlier column whose
    // name matches. A null name matches nothing.
    for (int i = 0; i < columns.size (); i++)
      if (columns.get (i).getLabel ().equalsIgnoreCase (name))
        return i + 1;
    for (int i = 0; i < columns.size (); i++)
      if (columns.get (i).columnName.equalsIgnoreCase (name))
        return i + 1;
    return 0;
  }
}
