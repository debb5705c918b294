/*
 * Builds command 23 with five argument slots filled by the setters; a slot left unset stays null
 * and goes on the wire as ARG_NULL.
 */
package com.welrovo.cloud.message;

/**
 * Indexes and statistics of one table (getIndexInfo).
 */
public class BestRowIdentifierCommand extends Command
{
    public static final int CODE = 23;

    public BestRowIdentifierCommand()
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
     * A null Boolean is sent as ARG_NULL, unlike setApproximate, whose boxed value always goes as
     * ARG_BOOLEAN.
     */
    public void setUnique(Boolean value)
    {
        setArgument(3, value);
    }

    public void setApproximate(boolean value)
    {
        setArgument(4, value);
    }
}
