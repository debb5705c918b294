package com.welrovo.jdbc.hive.base;

/**
 * The column positions (from 1) whose generated keys a statement is to return.
 */
public class GeneratedKeyIndexes
{
  public final int[] indexes;

  public GeneratedKeyIndexes(int[] indexes)
  {
    // Copied, so later changes to the caller's array do not alter these positions.
    this.indexes = indexes.clone();
  }
}
