package com.welrovo.cloud.message;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The options the service sends at login: numbered values that describe the data source (its
 * names, limits and the features it supports) and the sizes the driver uses for its requests.
 * Strings, integers and booleans are numbered separately. On the wire: a count, then for each
 * option its type tag (Command.ARG_STRING, ARG_INT, ARG_BOOLEAN), its number and its value.
 * Options the service did not send read as null, or 0 from getInt.
 */
public class OptionSet
{
    /**
     * The maps are separate, so one number may name a string, an int and a boolean option at once.
     */
    private final Map<Integer, String> strings = new HashMap<>();
    private final Map<Integer, Integer> ints = new HashMap<>();
    private final Map<Integer, Boolean> booleans = new HashMap<>();

    public void readFrom(MessageReader reader) throws IOException
    {
        // Read options are added to those already held; a repeated number keeps the last value.
        int count = reader.readInt();
        for (int i = 0; i < count; i++) {
            // Tags are small, so the signed byte matches the ARG_ constants directly.
            int tag = reader.readByte();
            int number = reader.readInt();
            switch (tag) {
            case Command.ARG_STRING:
                strings.put(number, reader.readString());
                break;
            case Command.ARG_INT:
                ints.put(number, reader.readInt());
                break;
            case Command.ARG_BOOLEAN:
                booleans.put(number, reader.readBoolean());
                break;
            default:
                // An unknown tag leaves the value's length unknown, so reading cannot go on.
                throw new IOException("Unknown option type " + tag);
            }
        }
    }

    public void writeTo(MessageWriter writer) throws IOException
    {
        // HashMap order is unspecified; each option carries its own number, so the order does not
        // affect what is read back.
        writer.writeInt(strings.size() + ints.size() + booleans.size());
        for (Map.Entry<Integer, String> e : strings.entrySet()) {
            writer.writeByte(Command.ARG_STRING);
            writer.writeInt(e.getKey());
            // A null value goes out as the NULL marker and reads back as null.
            writer.writeString(e.getValue());
        }
        for (Map.Entry<Integer, Integer> e : ints.entrySet()) {
            writer.writeByte(Command.ARG_INT);
            writer.writeInt(e.getKey());
            writer.writeInt(e.getValue());
        }
        for (Map.Entry<Integer, Boolean> e : booleans.entrySet()) {
            writer.writeByte(Command.ARG_BOOLEAN);
            writer.writeInt(e.getKey());
            writer.writeByte(e.getValue() ? 1 : 0);
        }
    }

    public void setString(int number, String value)
    {
        strings.put(number, value);
    }

    public void setInt(int number, int value)
    {
        ints.put(number, value);
    }

    public void setBoolean(int number, boolean value)
    {
        booleans.put(number, value);
    }

    /** Sets an integer option only where the service has not sent it. */
    public void setDefaultInt(int number, int value)
    {
        // The service's value wins in either order: readFrom overwrites with put, and putIfAbsent
        // never replaces a value already present.
        ints.putIfAbsent(number, value);
    }

    public int getInt(int number)
    {
        Integer value = ints.get(number);
        // An absent option and one sent as 0 both give 0; use getIntOption to tell them apart.
        return value == null ? 0 : value.intValue();
    }

    public Integer getIntOption(int number)
    {
        return ints.get(number);
    }

    public String getStringOption(int number)
    {
        // Null both when the option was not sent and when it was sent as NULL.
        return strings.get(number);
    }

    public Boolean getBooleanOption(int number)
    {
        return booleans.get(number);
    }
}
