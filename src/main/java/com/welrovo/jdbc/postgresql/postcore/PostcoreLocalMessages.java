package com.welrovo.jdbc.postgresql.postcore;

import java.util.ListResourceBundle;

/**
 * Message texts of the driver, keyed by internal error code; {0}, {1}... are the arguments.
 * Codes without an entry are reported by number with their arguments.
 */
public class PostcoreLocalMessages extends ListResourceBundle
{
  @Override
  protected Object[][] getContents()
  {
    // Keys are the codes written as decimal strings, so a lookup must use the same form, for
    // example "6085".
    return new Object[][] {
      {"6003", "Optional feature not implemented: {0}."},
      {"6085", "The query timed out."},
      {"6191", "The connection is broken."},
      {"6192", "The socket read timed out."},
    };
  }
}
