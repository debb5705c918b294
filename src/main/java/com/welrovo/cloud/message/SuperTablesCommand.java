package com.welrovo.cloud.message;

/**
 * Primary keys referred to by the foreign keys of one table (getImportedKeys).
 */
public class SuperTablesCommand extends Command
{
    public static final int CODE = 22;

    public SuperTablesCommand()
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
