package com.welrovo.jdbc.postgresql.base;

/**
 * The statement type the protocol layer extends; plain and prepared statements share it.
 */
public abstract class BasePreparedStatement extends BaseStatement
{
  protected BasePreparedStatement(BaseConnection connection)
  {
    super(connection);
  }
}
