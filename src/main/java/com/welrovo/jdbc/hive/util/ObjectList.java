package com.welrovo.jdbc.hive.util;

import java.util.ArrayList;

/**
 * Growable list of objects by 0-based position. setAt writes a slot and extends the list to it
 * when needed; clear keeps the storage.
 */
public class ObjectList
{
  private final ArrayList<Object> items;

  public ObjectList()
  {
    items = new ArrayList<Object>();
  }

  public ObjectList(int capacity)
  {
    items = new ArrayList<Object>(capacity);
  }

  public void append(Object o)
  {
    items.add(o);
  }

  public void add(Object o)
  {
    items.add(o);
  }

  public Object elementAt(int index)
  {
    return items.get(index);
  }

  public Object get(int index)
  {
    return items.get(index);
  }

  public void setAt(Object o, int index)
  {
    // Pads with nulls up to index: size 2 and index 4 add three nulls, then slot 4 is set. A
    // negative index adds nothing, and set then throws.
    while (items.size() <= index)
    {
      items.add(null);
    }
    items.set(index, o);
  }

  public int size()
  {
    return items.size();
  }

  public void clear()
  {
    // Items are removed but the capacity stays.
    items.clear();
  }
}
