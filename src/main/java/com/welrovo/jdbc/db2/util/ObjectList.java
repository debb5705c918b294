package com.welrovo.jdbc.db2.util;

import java.util.ArrayList;

/**
 * List of objects by position (used for the XA branches a resource has suspended).
 */
public class ObjectList extends ArrayList<Object>
{
    public Object elementAt(int index)
    {
        // Same as get: an index out of range throws IndexOutOfBoundsException.
        return get(index);
    }
}
