/*
 * Holds an array value as a type name and an element array and implements java.sql.Array over
 * them. Every getArray form hands out a new Object[] copy, so callers cannot replace the held
 * elements through it, and the map forms ignore the map. getBaseType maps the type name to a
 * java.sql.Types code, and every getResultSet form fails with error 6003 (0A000).
 */
package com.welrovo.jdbc.hive.base;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Locale;
import java.util.Map;

/**
 * An array value of a connection (Connection.createArrayOf): its element type and elements.
 */
public class BaseArray implements Array
{
  private final String typeName;
  private final Object[] elements;
  private final BaseExceptions exceptions;

  public BaseArray(String typeName, Object[] elements, BaseExceptions exceptions)
  {
    this.typeName = typeName;
    this.elements = elements;
    this.exceptions = exceptions;
  }

  /** The elements, as a parameter sends them. */
  public Object[] toArrayValue()
  {
    return elements.clone();
  }

  public String getBaseTypeName() { return typeName; }
  public int getBaseType() { return baseTypeOf(typeName); }

  /**
   * Matches the name case-insensitively: "int" gives INTEGER and "string" gives VARCHAR. Other
   * names are looked up as JDBCType constant names, so "bigint" gives BIGINT (-5), and an unknown
   * name such as "map" gives OTHER.
   */
  private static int baseTypeOf(String name)
  {
    String upper = name.toUpperCase(Locale.ROOT);
    if (upper.equals("INT")) return Types.INTEGER;
    if (upper.equals("STRING")) return Types.VARCHAR;
    try
    {
      return java.sql.JDBCType.valueOf(upper).getVendorTypeNumber();
    }
    catch (IllegalArgumentException e)
    {
      return Types.OTHER;
    }
  }
  public Object getArray() { return elements.clone(); }
  public Object getArray(Map<String, Class<?>> map) { return getArray(); }

  /**
   * index is 1-based as in JDBC: index 2 with count 3 copies elements 1 to 3 of the held array. A
   * range past its end makes System.arraycopy throw.
   */
  public Object getArray(long index, int count)
  {
    Object[] part = new Object[count];
    System.arraycopy(elements, (int) index - 1, part, 0, count);
    return part;
  }

  public Object getArray(long index, int count, Map<String, Class<?>> map) { return getArray(index, count); }

  public ResultSet getResultSet() throws SQLException
  {
    throw exceptions.create(6003, new Object[] {"Array.getResultSet"});
  }

  public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException { return getResultSet(); }
  public ResultSet getResultSet(long index, int count) throws SQLException { return getResultSet(); }
  public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException { return getResultSet(); }
  public void free() { }
}
