package com.welrovo.cloud.message;

import java.io.IOException;

/**
 * Continuation token of a reply that the service keeps open (reply code 12, or a chunked value
 * marked -4): it names the execution, the buffer and the position from which the driver asks for
 * more with /continue, releases it with /clear, or adds to it with /upload.
 */
public class MessageBuffer
{
    /** Marker written before a token that stands in a request in place of inline rows. */
    public static final int TOKEN_CODE = 12;

    public int execId;
    public int bufferId;
    public int cursor;
    public int sequence;
    public int size;

    public MessageBuffer()
    {
    }

    /** Reads the token's fields. */
    public void readFrom(MessageReader reader) throws IOException
    {
        execId = reader.readInt();
        bufferId = reader.readInt();
        cursor = reader.readInt();
        sequence = reader.readInt();
        size = reader.readInt();
    }

    /** Reads the marker that announces the token, then the token. */
    public void load(MessageReader reader) throws IOException
    {
        // The four-byte marker is read and dropped; readFrom alone expects the fields at once.
        reader.readInt();
        readFrom(reader);
    }

    public void writeTo(MessageWriter writer) throws IOException
    {
        // The field order must match readFrom: execId, bufferId, cursor, sequence, size.
        writer.writeByte(TOKEN_CODE);
        writer.writeInt(execId);
        writer.writeInt(bufferId);
        writer.writeInt(cursor);
        writer.writeInt(sequence);
        writer.writeInt(size);
    }

    public MessageBuffer copy()
    {
        // An independent copy, so moving one token's cursor does not change the other.
        MessageBuffer copy = new MessageBuffer();
        copy.execId = execId;
        copy.bufferId = bufferId;
        copy.cursor = cursor;
        copy.sequence = sequence;
        copy.size = size;
        return copy;
    }

    public void clear()
    {
        execId = 0;
        bufferId = 0;
        cursor = 0;
        sequence = 0;
        size = 0;
    }

    /**
     * Appends the token as URL query parameters, starting with '?'. count selects how many are
     * sent: exec_id and seq (2, to clear), then cursor (3, to continue or upload), then buffer_id
     * and size.
     */
    public void appendUrlParameters(StringBuilder url, int count)
    {
        // Names are in sending order, not field order. With count 3, execId 7, sequence 2 and
        // cursor 100, this gives ?exec_id=7&seq=2&cursor=100.
        String[] names = { "exec_id", "seq", "cursor", "buffer_id", "size" };
        int[] values = { execId, sequence, cursor, bufferId, size };
        // A count above 5 stops at the five names; a count of 0 appends nothing, not even '?'.
        for (int i = 0; i < count && i < names.length; i++) {
            url.append(i == 0 ? '?' : '&').append(names[i]).append('=').append(values[i]);
        }
    }

    public void appendTo(StringBuilder url, int count)
    {
        appendUrlParameters(url, count);
    }
}
