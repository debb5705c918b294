/*
 * Builds command 19 with four string slots, catalog, schema, table and column name pattern; a slot
 * never set is written as ARG_NULL.
 */
package com.welrovo.cloud.message;

/**
 * Privileges on the columns of one table (getColumnPrivileges).
 */
public class ColumnsCommand extends Command
{
    public static final int CODE = 19;

    public ColumnsCommand()
    {
        super(CODE, 4);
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

    public void setColumnNamePattern(String value)
    {
        setArgument(3, value);
    }
}
