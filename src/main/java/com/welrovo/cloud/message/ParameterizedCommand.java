package com.welrovo.cloud.message;

/**
 * A catalog function over the columns or parameters of objects of one kind: a typed command with a
 * column name pattern.
 */
public class ParameterizedCommand extends TypedCommand
{
    public ParameterizedCommand(int commandCode)
    {
        // Four arguments: the three of TypedCommand at 0 to 2, then the column name pattern at
        // index 3.
        super(commandCode, 4);
    }

    public void setColumnNamePattern(String columnNamePattern)
    {
        setArgument(3, columnNamePattern);
    }
}
