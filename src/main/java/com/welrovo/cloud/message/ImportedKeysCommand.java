package com.welrovo.cloud.message;

/**
 * Super types of the user-defined types matching the patterns (getSuperTypes).
 */
public class ImportedKeysCommand extends Command
{
    public static final int CODE = 39;

    public ImportedKeysCommand()
    {
        // Three slots, sent by index: catalog, schema pattern, type name pattern.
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

    public void setTypeNamePattern(String value)
    {
        setArgument(2, value);
    }
}
