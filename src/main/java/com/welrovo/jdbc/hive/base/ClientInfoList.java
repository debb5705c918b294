package com.welrovo.jdbc.hive.base;

/**
 * The rows of getClientInfoProperties: NAME, MAX_LEN, DEFAULT_VALUE, DESCRIPTION.
 */
public class ClientInfoList extends CachedResult
{
  public void addEntry(ClientInfoEntry entry)
  {
    // The element order must match the columns NAME, MAX_LEN, DEFAULT_VALUE, DESCRIPTION.
    rows.add(new Object[] {entry.name, entry.maxLength, entry.defaultValue, entry.description});
  }
}
