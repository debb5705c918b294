/*
 * Builds the request with command code 36: a catalog in slot 0, then schema and table name
 * patterns in slots 1 and 2.
 */
package com.welrovo.cloud.message;

/**
 * Privileges on the tables matching the patterns (getTablePrivileges).
 */
public class TableNameCommand extends Command
{
    public static final int CODE = 36;

    public TableNameCommand()
    {
        super(CODE, 3);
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
}
