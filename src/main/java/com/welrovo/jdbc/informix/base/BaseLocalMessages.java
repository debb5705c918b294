package com.welrovo.jdbc.informix.base;

/**
 * Error codes raised by the driver itself (not by the server). The engine's own codes are in its
 * subclass.
 */
public class BaseLocalMessages
{
  /** A connection could not be made; the argument is the cause. */
  public final static int ERR_CONNECT_FAILED = 6001;
  /**
   * Each code has its SQLSTATE in BaseExceptions.stateOf; renumbering a code changes the state its
   * errors carry.
   */
  public final static int ERR_UNSUPPORTED = 6002;
  public final static int ERR_CLOSED = 6003;
  public final static int ERR_CONVERSION = 6004;
  public final static int ERR_IO = 6005;
  public final static int ERR_BAD_INDEX = 6006;
  public final static int ERR_NO_ROW = 6007;
}
