/*
 * Keeps an ordered list of id strings: add appends one, and get reads one back by zero-based
 * index.
 */
package com.welrovo.jdbc.mongodb.base;

public class CursorResult 
{
  private static String footprint = "$Revision$";

  com.welrovo.jdbc.mongodb.util.SimpleVector items = new com.welrovo.jdbc.mongodb.util.SimpleVector();
  
  public void add(String _id) 
  {
    items.addElement(_id);
  }

  public String get(int i)  { return (String)items.elementAt(i); }

  public int size() 
  { 
    return items.size();
  }
}
