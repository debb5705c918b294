package com.welrovo.jdbc.hive.base;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Makes the driver's SQLExceptions from an error number and its arguments. The vendor code is the
 * error number. 6003 and 6137 (operation not supported) give SQLFeatureNotSupportedException
 * (0A000); 6009 (object closed) gives 08003 for a connection and HY010 otherwise; the rest HY000
 * unless a state is given.
 */
public class BaseExceptions
{
  private final String prefix;

  public BaseExceptions(String driverName)
  {
    // The driver name Hive gives messages that start '[welrovo][Hive] Error'.
    this.prefix = "[welrovo][" + driverName + "]";
  }

  public SQLException create(int code)
  {
    return create(code, null);
  }

  public SQLException create(int code, Object[] args)
  {
    String state = "HY000";
    // These two codes return before any state is chosen, so they always give 0A000.
    if (code == 6003 || code == 6137)
    {
      return new SQLFeatureNotSupportedException(message(code, args), "0A000", code);
    }
    if (code == 6009)
    {
      state = "HY010";
    }
    return new SQLException(message(code, args), state, code);
  }

  /**
   * sqlState is used as given, even for 6003 or 6137. The message carries no arguments.
   */
  public SQLException createWithState(int code, String sqlState)
  {
    return new SQLException(message(code, null), sqlState, code);
  }

  /** The same as create; the metadata classes call it under this name. */
  public SQLException createException(int code)
  {
    return create(code, null);
  }

  public SQLException createException(int code, Object[] args)
  {
    return create(code, args);
  }

  private String message(int code, Object[] args)
  {
    StringBuilder sb = new StringBuilder(prefix).append(" Error ").append(code);
    // Null or empty args give just the prefix and code. Args {"Array.getResultSet"} with 6003 give
    // '... Error 6003: Array.getResultSet'.
    if (args != null && args.length > 0)
    {
      sb.append(':');
      for (Object arg : args) sb.append(' ').append(arg);
    }
    return sb.toString();
  }
}
