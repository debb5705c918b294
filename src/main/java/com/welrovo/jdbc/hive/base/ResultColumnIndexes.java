package com.welrovo.jdbc.hive.base;

import java.util.Comparator;
import java.util.List;

/**
 * The column positions (from 1) a DatabaseMetaData result is ordered by, most significant first.
 * Nulls come first; numbers compare by value, everything else by its text.
 */
public class ResultColumnIndexes implements Comparator<Object[]>
{
  final int[] indexes;

  public ResultColumnIndexes(int[] indexes)
  {
    this.indexes = indexes;
  }

  public void sort(List<Object[]> rows)
  {
    rows.sort(this);
  }

  public int compare(Object[] a, Object[] b)
  {
    for (int index : indexes)
    {
      // A position past the row's end counts as null.
      Object x = index <= a.length ? a[index - 1] : null;
      Object y = index <= b.length ? b[index - 1] : null;
      int c;
      if (x == null || y == null)
      {
        c = x == null ? (y == null ? 0 : -1) : 1;
      }
      else if (x instanceof Number && y instanceof Number)
      {
        // Numbers of different classes compare by double value, so Integer 2 sorts before Long 10.
        c = Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
      }
      else
      {
        // Anything else, including a number against text, compares as text, where "10" sorts
        // before "9".
        c = x.toString().compareTo(y.toString());
      }
      if (c != 0) return c;
    }
    return 0;
  }
}
