package com.welrovo.jdbc.postgresql.util;

/**
 * Receives the strings a {@link UtilStringStream} emits.
 */
public interface StringCallback
{
  /**
   * Declared to throw Exception, so implementations may pass any checked failure back.
   */
  void onString(String s) throws Exception;
}
