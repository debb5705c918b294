/*
 * Builds command 20 with six slots: the parent's catalog, schema and table in slots 0 to 2, the
 * foreign table's in 3 to 5; writeTo sends them in that order, unset ones as ARG_NULL.
 */
package com.welrovo.cloud.message;

/**
 * Foreign keys of a foreign table that refer to a parent table (getCrossReference).
 */
public class ForeignKeysCommand extends Command
{
    public static final int CODE = 20;

    public ForeignKeysCommand()
    {
        super(CODE, 6);
    }

    public void setParentCatalog(String value)
    {
        setArgument(0, value);
    }

    public void setParentSchema(String value)
    {
        setArgument(1, value);
    }

    public void setParentTable(String value)
    {
        setArgument(2, value);
    }

    public void setForeignCatalog(String value)
    {
        setArgument(3, value);
    }

    public void setForeignSchema(String value)
    {
        setArgument(4, value);
    }

    public void setForeignTable(String value)
    {
        setArgument(5, value);
    }
}
