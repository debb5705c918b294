package com.welrovo.jdbc.db2.drda;

import com.welrovo.jdbc.db2.util.LobAccessException;

import java.io.IOException;

/**
 * Where requests built in a command buffer go: the link to the server.
 */
public interface DrdaWriter
{
    /** Writes the request built in the buffer to the server and empties the buffer. */
    void send(DrdaCommandBuffer buffer) throws IOException;

    /** Drops a request built but not sent (and the LOB data it was to stream). */
    void clear() throws LobAccessException;

    /** The character encoding of the DDM strings from now on. */
    void setEncoding(String encoding);

    /** Ends the link (and drops the LOB data of a request not sent). */
    void close() throws LobAccessException;
}
