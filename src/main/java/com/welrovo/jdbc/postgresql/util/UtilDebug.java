package com.welrovo.jdbc.postgresql.util;

import java.io.PrintWriter;

/**
 * Debug output holder; trace does not print anything.
 */

public final class UtilDebug
{
  private static String footprint="$Revision$";

  /**
   * The body is empty, so a call prints nothing and costs only the evaluation of its arguments.
   */
  static public final void trace(String s, boolean exception)
  {
  }

  public PrintWriter output=null;

  public final void setOutput(PrintWriter _o) { output=_o; }

}
