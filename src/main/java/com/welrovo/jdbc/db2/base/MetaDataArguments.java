package com.welrovo.jdbc.db2.base;

/**
 * The arguments of a catalog function call seen as a list: get(0) is the argument at position 1.
 */
public class MetaDataArguments extends MetaDataRequest
{
    public MetaDataArguments(int count, int[] sortColumns)
    {
        super(count, sortColumns);
    }

    public int size()
    {
        return arguments.length - 1;
    }

    public Object get(int i)
    {
        return getArgument(i + 1);
    }

    public void set(int i, Object value)
    {
        setArgument(i + 1, value);
    }

    public void clear()
    {
        release();
    }
}
