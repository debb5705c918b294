package com.welrovo.jdbc.db2.base;

import java.util.ArrayList;

/**
 * Ordered list of strings (table types and similar catalog lists).
 */
public class BaseStringList extends ArrayList<String>
{
    public String[] toStringArray()
    {
        return toArray(new String[0]);
    }
}
