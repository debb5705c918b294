package com.welrovo.jdbc.hive.base;

/**
 * Whether statements a batch normally refuses (procedure calls) may be batched on a connection.
 */
public final class BatchSupport
{
  private BatchSupport()
  {
  }

  public static boolean isBatchAllowed(BaseConnection connection)
  {
    // False whenever the connection has no session.
    return connection.session != null && connection.session.allowsProcedureBatch();
  }
}
