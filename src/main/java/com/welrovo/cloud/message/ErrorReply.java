package com.welrovo.cloud.message;

import java.io.IOException;

/**
 * An error (reply code 5) or warning (reply code 6) from the service: the vendor code, the SQL
 * state, the message, and whether another reply of the chain follows.
 */
public class ErrorReply
{
    private final int replyCode;
    public int errorCode;
    public String sqlState;
    public String message;
    public boolean hasNext;

    public ErrorReply(int replyCode)
    {
        this.replyCode = replyCode;
    }

    public int getReplyCode()
    {
        return replyCode;
    }

    public void readFrom(MessageReader reader) throws IOException
    {
        // Reading starts after the reply code, which writeTo writes first; the code comes in
        // through the constructor instead.
        errorCode = reader.readInt();
        sqlState = reader.readString();
        message = reader.readString();
        hasNext = reader.readBoolean();
    }

    public void writeTo(MessageWriter writer) throws IOException
    {
        writer.writeByte(replyCode);
        writer.writeInt(errorCode);
        writer.writeString(sqlState);
        writer.writeString(message);
        // Written as 1 or 0; readBoolean takes any nonzero byte as true.
        writer.writeByte(hasNext ? 1 : 0);
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getSqlState()
    {
        return sqlState;
    }

    public String getMessage()
    {
        return message;
    }
}
