package com.welrovo.jdbc.mongodb.base;

/**
 * Keys, values and flags are parallel arrays: position i of each belongs to the same key. The
 * arrays passed in are stored as they are, so writes through this class show up in the caller's
 * arrays.
 */
public final class ResultFilter
{
  private static String footprint = "$Revision$";

  private int[] keys;

    /* Numeric keys, matched by position with values and flags */

  private Object[] values;

    /* Values buffer */

  private boolean[] flags;

    /* Per-key flags */

  private boolean finished = false;

    /* Set by clearValues() and finish(); */
    /* makes isEmpty() report true.        */


  public ResultFilter(int[] keys, Object[] values, boolean[] flags,
    boolean unquote)
  {
    this.keys = keys;
    this.values = values;
    this.flags = flags;

    if (unquote)
      unquoteDefaults();
  }


    /* Strips surrounding double quotes from string values.
     */
  private void unquoteDefaults()
  {
    unquoteValues('"', '"');
  }


    /* Strips the given leading and trailing characters from string
     * values that carry both.
     */
  public void unquoteValues(char start, char end)
  {
    String value;
    Object handle;
    int v, last, limit = values.length;

    for (v = 0 ; v < limit ; ++v)
    {
      handle = values[v];

      if (!(handle instanceof String) || handle == null)
        continue;
      // Strings of length 0 or 1 are skipped. For a single quote character, start and end are the
      // same char, and substring(1, 0) would throw.
      if (((String) handle).length() <= 1)
        continue;

      value = (String) handle;
      last = value.length() - 1;

      // Only the outermost pair is removed, so "\"\"a\"\"" becomes "\"a\"".
      if (value.charAt(0) == start
      &&  value.charAt(last) == end)
        values[v] = value.substring(1, last);
    }
  }


  public int size()
  {
    int result = 0;

    if (keys != null)
      result = keys.length;

    return result;
  }


  /**
   * After finish() or clearValues() this reports true even if values are still held. Otherwise it
   * is true only when every value is null, and a filter with no keys counts as empty.
   */
  public boolean isEmpty()
  {
    boolean empty = true;
    int nKeys, v;

    if (finished)
      return true;

    nKeys = size();

    // The loop runs over size(), the key count, so values must be at least as long as keys.
    for (v = 0 ; v < nKeys ; ++v)
      if (values[v] != null)
      {
        empty = false;

        break;
      }

    return empty;
  }


  public Object getValue(int key)
  {
    int nKeys = size();

    for (int v = 0 ; v < nKeys ; ++v)
      if (keys[v] == key)
        return values[v];

    return null;
  }


  /**
   * An unknown key writes position 0, overwriting that key's value.
   */
  public void putValue(int key, Object value)
  {
    setValueAt(indexOf(key), value);
  }


  public boolean getFlag(int key)
  {
    return flags[indexOf(key)];
  }


    /* Raw accessors by position rather than by key.
     */
  public Object getValueAt(int index)
  {
    return values[index];
  }


  public void setValueAt(int index, Object value)
  {
    values[index] = value;
  }


  public boolean getFlagAt(int index)
  {
    return flags[index];
  }


  public int getKeyAt(int index)
  {
    return keys[index];
  }


  public void removeValue(int key)
  {
    values[indexOf(key)] = null;
  }


  public void clearValues()
  {
    int nKeys = size();

    for (int v = 0 ; v < nKeys ; ++v)
      values[v] = null;

    finished = true;
  }


  /**
   * With keepValues the values stay readable by key and position, but isEmpty() already reports
   * true.
   */
  public void finish(boolean keepValues)
  {
    finished = true;

    if (!keepValues)
      clearValues();
  }


    /* Linear search; an unknown key maps to position 0.
     */
  private int indexOf(int key)
  {
    int nKeys = size();

    for (int v = 0 ; v < nKeys ; ++v)
      if (keys[v] == key)
        return v;

    return 0;
  }


  public void setFlag(int key, boolean flag)
  {
    flags[indexOf(key)] = flag;
  }
}
