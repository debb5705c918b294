package com.welrovo.cloud.message;

/**
 * Foreign keys that refer to the primary key of one table (getExportedKeys).
 */
public class PrivilegesCommand extends Command
{
    public static final int CODE = 21;

    public PrivilegesCommand()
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
