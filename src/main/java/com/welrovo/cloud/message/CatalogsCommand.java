package com.welrovo.cloud.message;

/**
 * Schemas of a catalog matching a schema pattern (getSchemas).
 */
public class CatalogsCommand extends Command
{
    public static final int CODE = 25;

    public CatalogsCommand()
    {
        // Two slots; the slot index fixes each value's place on the wire.
        super(CODE, 2);
    }

    public void setCatalog(String value)
    {
        setArgument(0, value);
    }

    public void setSchemaPattern(String value)
    {
        setArgument(1, value);
    }
}
