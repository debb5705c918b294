/*
 * Turns a request into bytes: a subclass fixes the code and the number of slots and fills them
 * through setArgument, while Commands and the of factory build the argument-free and ad hoc
 * requests, and writeTo then sends code, count and tagged arguments.
 */
package com.welrovo.cloud.message;

import java.io.IOException;

/**
 * A request that the service answers with a result set (catalog functions) or with a bare
 * acknowledgement (transaction and attribute requests). On the wire: the command code, the number
 * of arguments, then each argument as a type tag and its value.
 */
public class Command
{
    public static final int ARG_NULL = 0;
    public static final int ARG_STRING = 1;
    public static final int ARG_INT = 2;
    public static final int ARG_BOOLEAN = 3;
    public static final int ARG_STRING_ARRAY = 4;
    public static final int ARG_INT_ARRAY = 5;

    private final int commandCode;
    protected final Object[] arguments;

    public Command(int commandCode)
    {
        this(commandCode, 0);
    }

    /**
     * The slot count is fixed here; setArgument with an index outside 0 to count-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    protected Command(int commandCode, int argumentCount)
    {
        this.commandCode = commandCode;
        this.arguments = new Object[argumentCount];
    }

    /** A command with the given arguments, as the transaction and attribute requests take them. */
    public static Command of(int commandCode, Object... arguments)
    {
        // arraycopy copies references, so reassigning the varargs array later does not change the
        // command, but a String[] or int[] argument is still shared.
        Command command = new Command(commandCode, arguments.length);
        System.arraycopy(arguments, 0, command.arguments, 0, arguments.length);
        return command;
    }

    public int getArgumentCount()
    {
        return arguments.length;
    }

    public int getCommandCode()
    {
        return commandCode;
    }

    protected void setArgument(int index, Object value)
    {
        arguments[index] = value;
    }

    public Object getArgument(int index)
    {
        return arguments[index];
    }

    public void writeTo(MessageWriter writer) throws IOException
    {
        // Only the low eight bits of the code reach the stream, as OutputStream.write keeps one
        // byte.
        writer.writeByte(commandCode);
        writer.writeInt(arguments.length);
        // Arguments are written in slot order. With catalog null, schema "s", table "t", unique
        // null and approximate true in command 23: 1+4 header bytes, 1 for null, 6 for each
        // one-byte string, 1 for null, 2 for the boolean, 21 bytes in all.
        for (Object argument : arguments) {
            if (argument == null) {
                writer.writeByte(ARG_NULL);
            }
            else if (argument instanceof String) {
                writer.writeByte(ARG_STRING);
                writer.writeString((String) argument);
            }
            else if (argument instanceof Integer) {
                writer.writeByte(ARG_INT);
                writer.writeInt(((Integer) argument).intValue());
            }
            else if (argument instanceof Boolean) {
                writer.writeByte(ARG_BOOLEAN);
                writer.writeByte(((Boolean) argument).booleanValue() ? 1 : 0);
            }
            else if (argument instanceof String[]) {
                String[] values = (String[]) argument;
                writer.writeByte(ARG_STRING_ARRAY);
                writer.writeInt(values.length);
                // A null element inside a String[] is written as length -1 by writeString.
                for (String value : values)
                    writer.writeString(value);
            }
            else if (argument instanceof int[]) {
                int[] values = (int[]) argument;
                writer.writeByte(ARG_INT_ARRAY);
                writer.writeInt(values.length);
                for (int value : values)
                    writer.writeInt(value);
            }
            else {
                // Any other type, such as Long, is sent as a string made by its toString.
                writer.writeByte(ARG_STRING);
                writer.writeString(argument.toString());
            }
        }
    }
}
