/*
 * Builds the request with command code 37: catalog, schema pattern and type name pattern as
 * strings in slots 0 to 2, and an int array of type codes in slot 3.
 */
package com.welrovo.cloud.message;

/**
 * User-defined types matching the patterns, of the given types (getUDTs).
 */
public class TablePrivilegesCommand extends Command
{
    public static final int CODE = 37;

    public TablePrivilegesCommand()
    {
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

    public void setTypeNamePattern(String value)
    {
        setArgument(2, value);
    }

    public void setTypeCodes(int[] value)
    {
        setArgument(3, value);
    }
}
