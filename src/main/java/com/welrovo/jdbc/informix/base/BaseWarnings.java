package com.welrovo.jdbc.informix.base;

import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.List;

/**
 * The warnings of a connection or a statement, chained as JDBC returns them.
 */
public class BaseWarnings
{
  private final List<SQLWarning> list = new ArrayList<> ();

  public synchronized void add (SQLWarning w)
  {
    list.add (w);
  }

  public void addWarning (int code, String[] messages, String state, int vendorCode)
  {
    // With no message text the warning reads "Warning " and the code, for example "Warning 12".
    // Otherwise the messages are joined by single spaces.
    String text = messages == null || messages.length == 0 ? "Warning " + code : String.join (" ", messages);
    add (new SQLWarning (text, state, vendorCode));
  }

  /** Drops the last n warnings (those of an attempt that was retried). */
  public synchronized void discard (int n)
  {
    // An n of zero or less drops nothing, and an n past the list's size empties it.
    for (int i = 0; i < n && !list.isEmpty (); i++)
      list.remove (list.size () - 1);
  }

  public synchronized SQLWarning get ()
  {
    if (list.isEmpty ())
      return null;
    // The head is a new warning carrying the first one's message, state and code. setNextWarning
    // appends each later warning at the end of the chain.
    SQLWarning first = new SQLWarning (list.get (0).getMessage (), list.get (0).getSQLState (), list.get (0).getErrorCode ());
    for (int i = 1; i < list.size (); i++)
      first.setNextWarning (list.get (i));
    return first;
  }

  public synchronized void clear ()
  {
    list.clear ();
  }
}
