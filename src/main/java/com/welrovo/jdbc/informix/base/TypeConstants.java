/*
 * Integer codes for the kind of Java value a ColumnValue holds. The kinds run from 1 to 20 with no
 * gaps, and DEFAULT is 0. The private constructor means the class is used only for its constants.
 */
package com.welrovo.jdbc.informix.base;

/**
 * Kinds of value a ColumnValue holds (the first argument of setValue / createValue) and the
 * flags that go with them.
 */
public final class TypeConstants
{
  /**
   * SQLISession.valueKind maps server type codes onto these kinds and falls back to STRING.
   */
  public static final int DEFAULT = 0;

  public static final int BOOLEAN = 1;
  public static final int BYTE = 2;
  public static final int SHORT = 3;
  public static final int INT = 4;
  public static final int LONG = 5;
  public static final int FLOAT = 6;
  public static final int DOUBLE = 7;
  public static final int BIGDECIMAL = 8;
  public static final int BIT = 9;
  public static final int STRING = 10;
  public static final int DATE = 11;
  public static final int TIME = 12;
  public static final int TIMESTAMP = 13;
  public static final int BINARYSTREAM = 14;
  public static final int ASCIISTREAM = 15;
  public static final int BYTES = 16;
  public static final int OBJECT = 17;
  public static final int CHARACTERSTREAM = 18;
  public static final int BLOB = 19;
  public static final int CLOB = 20;

  private TypeConstants ()
  {
  }
}
