package com.welrovo.jdbc.informix.base;

/**
 * Why a statement is reset: a new SQL text, new parameters, or its close.
 */
public class ResetState
{
  public static final int NEW_SQL = 1;
  public static final int CLEAR_PARAMETERS = 2;
  public static final int CLOSE = 3;

  /**
   * Meant to be NEW_SQL, CLEAR_PARAMETERS or CLOSE; the constructor does not check this.
   */
  public final int reason;

  public ResetState (int reason)
  {
    this.reason = reason;
  }
}
