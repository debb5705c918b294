package com.welrovo.jdbc.hive.base;

/**
 * The JDBC type an internal type (see TypeConverter) is described as.
 */
public final class TypeMapping
{
  private static final int[] SQL_TYPES = {
    1111, 16, -3, -6, 5, 4, -5, 7, 3, 8, 12, 91, 92, 93, -4, -1, 1111, -1, -1, 2004, 2005, 2002, 2003};

  private TypeMapping()
  {
  }

  public static int sqlTypeFor(int internalType)
  {
    // Any code outside the table, negative or 23 and up, gives 1111, the same as code 0.
    return internalType >= 0 && internalType < SQL_TYPES.length ? SQL_TYPES[internalType] : 1111;
  }
}
