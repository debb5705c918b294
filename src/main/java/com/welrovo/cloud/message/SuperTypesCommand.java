package com.welrovo.cloud.message;

/**
 * Columns updated when any value in a row changes (getVersionColumns).
 */
public class SuperTypesCommand extends Command
{
    public static final int CODE = 38;

    public SuperTypesCommand()
    {
        // Three argument slots: catalog at 0, schema at 1, table at 2.
        super(CODE, 3);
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
}
