package com.welrovo.jdbc.informix.util;

import java.io.IOException;

/**
 * An error met on the SQLI link: an error reply of the server (SQL code, ISAM code, message) or a
 * local protocol/transport error (a local code). Converted to SQLException by BaseExceptions.
 */
public class SQLIException extends Exception
{
  private final int errorCode;
  private final int isamCode;
  private final String sqlState;

  public SQLIException (int errorCode)
  {
    this (errorCode, 0, null, null);
  }

  public SQLIException (int errorCode, int isamCode, String message, String sqlState)
  {
    // With no message, the text is built from the code.
    super (message == null ? "SQLI error " + errorCode : message);
    this.errorCode = errorCode;
    this.isamCode = isamCode;
    this.sqlState = sqlState;
  }

  public SQLIException (int errorCode, Throwable cause)
  {
    // Transport errors get SQLSTATE 08S01. A null cause message becomes "null". The cause itself
    // must not be null.
    this (errorCode, 0, String.valueOf (cause.getMessage ()), "08S01");
    initCause (cause);
  }

  public int getErrorCode ()
  {
    return errorCode;
  }

  public int getIsamCode ()
  {
    return isamCode;
  }

  public String getSQLState ()
  {
    return sqlState;
  }

  public IOException toIOException ()
  {
    // This keeps this exception as the cause, so I/O APIs can throw it.
    return new IOException (getMessage (), this);
  }
}
