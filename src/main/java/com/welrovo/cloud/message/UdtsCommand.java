/*
 * Builds the request with command code 42 for one table: catalog, schema and table in slots 0 to
 * 2, then scope and nullable in slots 3 and 4.
 */
package com.welrovo.cloud.message;

/**
 * Best set of columns that identify a row of one table (getBestRowIdentifier).
 */
public class UdtsCommand extends Command
{
    public static final int CODE = 42;

    public UdtsCommand()
    {
        super(CODE, 5);
    }

    public void setCatalog(String value)
    {
        setArgument(0, value);
    }

    public void setSchema(String value)
    {
        setArgument(1, value);
    }

    public void setTable(String value)
    {
        setArgument(2, value);
    }

    /**
     * Scope and nullable take Integer and Boolean rather than primitives, so either slot can also
     * be given null.
     */
    public void setScope(Integer value)
    {
        setArgument(3, value);
    }

    public void setNullable(Boolean value)
    {
        setArgument(4, value);
    }
}
