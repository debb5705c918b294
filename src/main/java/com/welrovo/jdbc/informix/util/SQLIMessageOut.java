package com.welrovo.jdbc.informix.util;

import java.io.OutputStream;

/**
 * The request writer of a connection, as the parameter and LOB code writes into it.
 */
public class SQLIMessageOut extends IfxPacketWriter
{
  /**
   * This adds nothing to IfxPacketWriter. The buffering and flush rules are the same.
   */
  public SQLIMessageOut (OutputStream target)
  {
    super (target);
  }
}
