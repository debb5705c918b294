/*
 * Builds the request with command code 24 for one table, named exactly by catalog, schema and
 * table in slots 0, 1 and 2.
 */
package com.welrovo.cloud.message;

/**
 * Primary key columns of one table (getPrimaryKeys).
 */
public class ProcedureColumnsCommand extends Command
{
    public static final int CODE = 24;

    public ProcedureColumnsCommand()
    {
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
