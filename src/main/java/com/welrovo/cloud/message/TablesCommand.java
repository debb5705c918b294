package com.welrovo.cloud.message;

/**
 * Tables of a catalog and schema pattern, of the given table types (getTables).
 */
public class TablesCommand extends Command
{
    public static final int CODE = 17;

    public TablesCommand()
    {
        // Four argument slots. The table types go in slot 3 as a String array; the others are
        // strings.
        super(CODE, 4);
    }

    public void setCatalog(String value)
    {
        setArgument(0, value);
    }

    public void setSchemaPattern(String value)
    {
        setArgument(1, value);
    }

    public void setTableNamePattern(String value)
    {
        setArgument(2, value);
    }

    public void setTableTypes(String[] value)
    {
        setArgument(3, value);
    }
}
