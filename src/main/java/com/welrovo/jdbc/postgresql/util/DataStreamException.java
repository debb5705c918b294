package com.welrovo.jdbc.postgresql.util;

/**
 * Failure of a driver stream or resource operation, carrying the driver's internal error code.
 * Code 1046 marks a connection that the server or network closed.
 */
public class DataStreamException extends Exception
{
  private static final long serialVersionUID = 1L;

  private final int internalErrorCode;
  private boolean connectionDead;

  public DataStreamException(int internalErrorCode, String message)
  {
    // A closed-connection error with no message gets a fixed text, so it never shows a blank
    // message.
    super(1046 == internalErrorCode && (message == null || message.isEmpty())
        ? "Connection closed by the server" : message);
    this.internalErrorCode = internalErrorCode;
    // Only code 1046 starts out dead; setConnectionDead can change this for any code later.
    this.connectionDead = internalErrorCode == 1046;
  }

  public DataStreamException(int internalErrorCode, String message, Throwable cause)
  {
    this(internalErrorCode, message);
    // The delegated constructor takes no cause, so initCause sets it here; it can be set only
    // once.
    initCause(cause);
  }

  public int getInternalErrorCode()
  {
    return internalErrorCode;
  }

  public boolean isConnectionDead()
  {
    return connectionDead;
  }

  public void setConnectionDead(boolean dead)
  {
    connectionDead = dead;
  }
}
