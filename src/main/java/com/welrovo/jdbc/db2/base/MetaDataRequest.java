package com.welrovo.jdbc.db2.base;

/**
 * One catalog function call: its arguments by position (1 is the first; the positions each
 * function uses are those of BaseDatabaseMetaData), and which of them are search patterns (a
 * pattern is compared with LIKE, any other argument with =).
 */
public class MetaDataRequest extends MetaDataSession
{
    protected Object[] arguments;
    protected boolean[] patterns;

    /** A call with argument positions 1 to count. */
    public MetaDataRequest(int count, int[] sortColumns)
    {
        super(sortColumns);
        arguments = new Object[count + 1];
        patterns = new boolean[count + 1];
    }

    /** The argument at a position, null where there is none. */
    public Object getArgument(int index)
    {
        return index >= 0 && index < arguments.length ? arguments[index] : null;
    }

    public void setArgument(int index, Object value)
    {
        arguments[index] = value;
    }

    /** The argument at a position read as a search pattern. */
    public Object getPatternArgument(int index)
    {
        return getArgument(index);
    }

    public boolean isPattern(int index)
    {
        return index >= 0 && index < patterns.length && patterns[index];
    }

    public void setPattern(int index, boolean pattern)
    {
        patterns[index] = pattern;
    }

    /** The number of argument positions, position 0 included. */
    public int getParameterCount()
    {
        return arguments.length;
    }

    /** The query is built: the arguments are let go. */
    public void release()
    {
        java.util.Arrays.fill(arguments, null);
        released = true;
    }

    /** No argument is a search pattern any more (the server does the matching itself). */
    public void clearFilters()
    {
        java.util.Arrays.fill(patterns, false);
    }
}
