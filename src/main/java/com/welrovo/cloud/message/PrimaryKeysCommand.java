/*
 * Builds the request with command code 41. It carries four string arguments, and each setter
 * writes its own fixed slot.
 */
package com.welrovo.cloud.message;

/**
 * Attributes of the user-defined types matching the patterns (getAttributes).
 */
public class PrimaryKeysCommand extends Command
{
    public static final int CODE = 41;

    public PrimaryKeysCommand()
    {
        // Four slots is the highest index a setter uses plus one, here 3 + 1.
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

    public void setAttributeNamePattern(String value)
    {
        setArgument(3, value);
    }
}
