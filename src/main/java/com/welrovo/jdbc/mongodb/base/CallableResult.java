/*
 * Keeps ColumnInfo2 rows in a LongList in insertion order; get casts each element back to
 * ColumnInfo2, and set stores a new element at an index and returns the one it replaced.
 */
package com.welrovo.jdbc.mongodb.base;

public class CallableResult
{
    private static String	footprint				= "$Revision$";

    com.welrovo.jdbc.mongodb.util.LongList	items		= new com.welrovo.jdbc.mongodb.util.LongList();

    public void add(ColumnInfo2 ci)
    {
	items.addElement(ci);
    }

    public ColumnInfo2 get(int i)
    {
	return (ColumnInfo2) items.elementAt(i);
    }

    public int getCount()
    {
	return items.size();
    }

    public Object set(int i, Object di)
    {
	Object old = items.elementAt(i);
	items.setElementAt(di, i);
	return old;
    }

}
