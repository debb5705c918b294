package com.welrovo.jdbc.db2.base;

/**
 * A column value as a result set hands it out: the value, and whether it was read from the
 * current row (a result set that fetches long data later checks this before reusing it).
 */
public class TrackedValue extends BaseData
{
    public int row = -1;

    public TrackedValue()
    {
    }

    public TrackedValue(Object value)
    {
        super(value);
    }
}
