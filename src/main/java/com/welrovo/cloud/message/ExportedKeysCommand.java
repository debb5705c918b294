/*
 * Builds command 40 with three slots, catalog, schema pattern and table name pattern, in that wire
 * order; unset slots go as ARG_NULL.
 */
package com.welrovo.cloud.message;

/**
 * Super tables of the tables matching the patterns (getSuperTables).
 */
public class ExportedKeysCommand extends Command
{
    public static final int CODE = 40;

    public ExportedKeysCommand()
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
