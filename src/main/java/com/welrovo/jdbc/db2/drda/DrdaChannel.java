package com.welrovo.jdbc.db2.drda;

import java.io.IOException;

/**
 * Links the client and the server of one DRDA conversation: requests built in a command buffer
 * go out through it, and it keeps the buffer and reader of the conversation on one encoding.
 */
public class DrdaChannel implements DrdaWriter
{
    private final DrdaConnection session;
    private String encoding;

    public DrdaChannel(DrdaConnection session, String encoding)
    {
        this.session = session;
        // Goes through setEncoding so the session's command buffer and reader start on the same
        // encoding as this channel.
        setEncoding(encoding);
    }

    @Override
    public void send(DrdaCommandBuffer buffer) throws IOException
    {
        buffer.flush(session.getSocket().getOutputStream());
    }

    @Override
    public void clear()
    {
        session.getCommandBuffer().release();
    }

    @Override
    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
        // The buffer and the reader change together, so requests are encoded and replies decoded
        // the same way.
        session.getCommandBuffer().setEncoding(encoding);
        session.getReader().setEncoding(encoding);
    }

    public String getEncoding()
    {
        return encoding;
    }

    @Override
    public void close()
    {
        session.close();
    }
}
