package com.welrovo.cloud.message;

/**
 * A catalog function over objects of one kind (procedures, functions): catalog, schema pattern and
 * object name pattern.
 */
public class TypedCommand extends Command
{
    public TypedCommand(int commandCode)
    {
        // Three argument slots: catalog at 0, schema pattern at 1, object name pattern at 2.
        super(commandCode, 3);
    }

    /**
     * For subclasses that add arguments after the first three. argumentCount must leave room for
     * indices 0 to 2.
     */
    protected TypedCommand(int commandCode, int argumentCount)
    {
        super(commandCode, argumentCount);
    }

    public void setCatalog(String catalog)
    {
        setArgument(0, catalog);
    }

    public void setSchemaPattern(String schemaPattern)
    {
        setArgument(1, schemaPattern);
    }

    public void setObjectNamePattern(String objectNamePattern)
    {
        setArgument(2, objectNamePattern);
    }
}
