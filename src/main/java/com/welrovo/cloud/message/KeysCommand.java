/*
 * Builds command 18 with four slots, catalog, schema pattern, table name pattern and column name
 * pattern, written in that order; unset slots go as ARG_NULL.
 */
package com.welrovo.cloud.message;

/**
 * Columns of the tables matching the patterns (getColumns).
 */
public class KeysCommand extends Command
{
    public static final int CODE = 18;

    public KeysCommand()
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

    public void setTableNamePattern(String value)
    {
        setArgument(2, value);
    }

    public void setColumnNamePattern(String value)
    {
        setArgument(3, value);
    }
}
