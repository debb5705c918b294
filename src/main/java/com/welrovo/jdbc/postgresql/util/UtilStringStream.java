package com.welrovo.jdbc.postgresql.util;

/**
 * an interface representing the producer emitting Strings
 */

public interface UtilStringStream
{
  public static final String REVISION="$Revision$";
  
  /**
   * The output goes to the StringCallback rather than a return value.
   */
  public void emit(String s, StringCallback c)
    throws Exception;
}
