package com.welrovo.jdbc.hive.base;

/**
 * One client-info property of getClientInfoProperties.
 */
public class ClientInfoEntry
{
  public String name;
  /**
   * Boxed so that a row can hold null for MAX_LEN.
   */
  public Integer maxLength;
  public String defaultValue;
  public String description;
}
