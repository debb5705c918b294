/*
 * Builds every SQLException of a connection with the driver prefix in front of the message. Local
 * codes take their SQLState from stateOf unless a state is given. SQLI errors keep the server's
 * code and state, and any ISAM code is chained as a next exception. I/O errors become link
 * failures. The createException, create, convert and createSQLException methods only forward to
 * the two core builders.
 */
package com.welrovo.jdbc.informix.base;

import com.welrovo.jdbc.informix.util.SQLIException;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Makes the SQLExceptions of a connection: from local codes (with their arguments), from SQLI
 * errors of the server and from I/O errors. Every message starts with the driver's prefix.
 */
public class BaseExceptions
{
  private final String prefix;

  public BaseExceptions (String prefix)
  {
    this.prefix = prefix;
  }

  private String text (int code, String[] args)
  {
    StringBuilder sb = new StringBuilder (prefix);
    // With no arguments the text is the prefix plus "Error 6003."; otherwise the arguments follow
    // the prefix, joined by single spaces.
    if (args == null || args.length == 0)
      sb.append ("Error ").append (code).append ('.');
    else
      for (int i = 0; i < args.length; i++)
        sb.append (i > 0 ? " " : "").append (args[i]);
    return sb.toString ();
  }

  private static String stateOf (int code)
  {
    // Codes 6001 to 6007 have fixed states; any other code gets the general state HY000.
    switch (code)
    {
      case 6001:
        return "08001";
      case 6002:
        return "0A000";
      case 6003:
        return "08003";
      case 6004:
        return "22018";
      case 6005:
        return "08S01";
      case 6006:
        return "07009";
      case 6007:
        return "24000";
      default:
        return "HY000";
    }
  }

  public SQLException getException (int code)
  {
    return new SQLException (text (code, null), stateOf (code), code);
  }

  public SQLException getExceptionWithArgs (int code, String[] args, String state)
  {
    return new SQLException (text (code, args), state == null ? stateOf (code) : state, code);
  }

  public SQLException createException (int code, String[] args)
  {
    return getExceptionWithArgs (code, args, null);
  }

  public SQLException create (int code, String[] args, String state)
  {
    return getExceptionWithArgs (code, args, state);
  }

  public SQLException unsupported (String what)
  {
    return new SQLFeatureNotSupportedException (prefix + what + " is not supported.", "0A000", 6002);
  }

  public SQLException toSQLException (SQLIException e)
  {
    return toSQLExceptionWithState (e, null);
  }

  /** The server's message and code; the state given where the error has none of its own. */
  public SQLException toSQLExceptionWithState (SQLIException e, String state)
  {
    // The state comes from the server's error first, then from the caller's fallback, then from
    // HY000.
    String s = e.getSQLState () != null ? e.getSQLState () : state != null ? state : "HY000";
    SQLException sql = new SQLException (prefix + e.getMessage (), s, e.getErrorCode (), e);
    // An ISAM code of zero means there is none, so nothing is chained.
    if (e.getIsamCode () != 0)
      sql.setNextException (new SQLException (prefix + "ISAM error " + e.getIsamCode (), s, e.getIsamCode ()));
    return sql;
  }

  public SQLException convert (SQLIException e)
  {
    return toSQLException (e);
  }

  public SQLException createSQLException (SQLIException e)
  {
    return toSQLException (e);
  }

  public SQLException wrap (IOException e)
  {
    // SQLState 08S01 marks a communication failure.
    return new SQLException (prefix + e.getMessage (), "08S01", ERR_IO, e);
  }

  private static final int ERR_IO = BaseLocalMessages.ERR_IO;
}
