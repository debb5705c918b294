/*
 * Holds an array of row positions read by index; clear() drops the array, and the frozen flag is
 * only stored and reported.
 */
package com.welrovo.jdbc.mongodb.base;

public final class RowOrder
{
  private static String footprint = "$Revision$";

  private int[] indexes;
  private boolean frozen;


  public RowOrder(int[] ordering)
  {
    indexes = ordering;
    frozen = false;
  }


  public void freeze()
  {
    frozen = true;
  }


  public boolean isFrozen()
  {
    return frozen;
  }


  /** Drops the ordering: length() becomes 0. */
  public void clear()
  {
    indexes = null;
  }


  public int length()
  {
    int result = 0;

    if (indexes != null)
      result = indexes.length;

    return result;
  }


  public int getAt(int index)
  {
    int result = 0;

    // A negative, too-large or post-clear position yields 0; getAt(5) on a three-element ordering
    // returns 0.
    if (index > -1 && index < length())
      result = indexes[index];

    return result;
  }
}
