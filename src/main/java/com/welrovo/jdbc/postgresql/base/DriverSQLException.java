package com.welrovo.jdbc.postgresql.base;

import java.sql.SQLException;

/**
 * The plain SQLException the driver throws when driver exceptions are switched on, or for a
 * socket time-out.
 */
public class DriverSQLException extends SQLException
{
  private static final long serialVersionUID = 1L;

  /**
   * vendorCode becomes the SQLException error code; the two shorter constructors leave it at 0, as
   * SQLException does.
   */
  public DriverSQLException(String message, String sqlState, int vendorCode)
  {
    super(message, sqlState, vendorCode);
  }

  public DriverSQLException(String message, String sqlState)
  {
    super(message, sqlState);
  }

  public DriverSQLException(String message)
  {
    super(message);
  }
}
